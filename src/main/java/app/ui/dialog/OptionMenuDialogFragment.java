/*
 * Shows a titled list of NoteLabel items from the MENU_ITEMS argument and returns the tapped
 * item's number to the target fragment under MENU_ITEM_ID. setTitle must be called before the
 * dialog is shown, since loadArguments copies the title into the view during onCreateView. A tap
 * calls the target's onActivityResult with RESULT_OK and then dismisses this dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.nerenaapps.easybudget.R;

import java.util.ArrayList;

import app.ui.adapter.MenuItemAdapter;
import app.ui.model.NoteLabel;

public class OptionMenuDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private ArrayList<NoteLabel> menuItems;
    private NoteLabel selectedItem;
    private String title;
    private View rootView;

    private void returnSelectedId() {
        Intent returnIntent = new Intent();
        // The caller receives the item's number, not its list position.
        returnIntent.putExtra("MENU_ITEM_ID", selectedItem.getNumber());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        getDialog().dismiss();
    }

    private ListView getListView() {
        return rootView.findViewById(R.id.lstMenuItems);
    }

    private TextView getTitleView() {
        return rootView.findViewById(R.id.tvTitle);
    }

    private void setupList() {
        getListView().setOnItemClickListener(this);
        loadArguments();
    }

    private void loadArguments() {
        // MENU_ITEMS is required. The list kept here is also what onItemClick indexes.
        menuItems = (ArrayList<NoteLabel>) getArguments().getSerializable("MENU_ITEMS");
        getTitleView().setText(title);

        showMenu(menuItems);
    }

    private void showMenu(ArrayList<NoteLabel> menuItems) {
        MenuItemAdapter adapter = new MenuItemAdapter(getActivity(), menuItems);
        getListView().setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentdialog_menu, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupList();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps into menuItems because showMenu built the adapter from that list.
        selectedItem = menuItems.get(position);
        returnSelectedId();
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
