package de.galvedex.smsflatrate.view;

/**
 * Told when a popup has closed, whatever closed it.
 */
public interface DismissListener {
	public void onDismiss();
}
