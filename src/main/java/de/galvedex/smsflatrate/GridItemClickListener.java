package de.galvedex.smsflatrate;

import android.view.View;
import android.widget.AdapterView;

import de.galvedex.smsflatrate.adapter.TemplateAdapter;
import de.galvedex.smsflatrate.utils.SmileyParser;

/**
 * Inserts the tapped template at the cursor of the dialog text field, with smileys already
 * converted by SmileyParser.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridToggleListener toggleListener;

    GridItemClickListener(GridToggleListener aListener) {
        super();
        toggleListener = aListener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SmileyParser parser = SmileyParser.getInstance(toggleListener.fragment.getActivity());
        toggleListener.fragment.dialogEditText.getText()
                .insert(toggleListener.fragment.dialogEditText.getSelectionStart(),
                        parser.replaceSmileys(((TemplateAdapter) parent.getAdapter())
                                .getTemplate(position)));
    }
}
