/*
 * Callback for an action on a list item, given its id, position and view.
 */
package de.galvedex.smsflatrate;

import android.os.Bundle;
import android.view.View;

public interface ItemActionListener {
	public abstract void onItemAction(long id, int adapterPosition, View view,
			long count, Bundle bundle);
}
