/*
 * Feeds an expandable filter menu in which each group is a header string and each child is a list
 * of strings. Element 0 of that list is the text shown. Group and child views are reused when
 * offered, and they get the condensed font on every call. setGroupView renames a header by writing
 * the text into the given view and into the groups list, so later getGroupView calls show the new
 * title too. Ids are plain positions, and every child can be selected.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;

import java.util.ArrayList;
import java.util.Locale;

public class FiltrosAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> groups; // Header titles
    /**
     * Indexed as children[group][child]; element 0 of each child list is shown, and getChild
     * returns the whole list to callers.
     */
    private ArrayList<ArrayList<ArrayList<String>>> children; // Datos de los hijos por grupo

    // Constructor
    public FiltrosAdapter(Context context, ArrayList<String> grps, ArrayList<ArrayList<ArrayList<String>>> chdrn) {
        this.context = context;
        this.groups = grps;
        this.children = chdrn;
    }

    public ArrayList<String> getChild(int groupPosition, int childPosition) {
        return this.children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Reads element 0, so an empty child list makes get(0) throw.
        final String childText = getChild(groupPosition, childPosition).get(0);
        // A recycled row keeps its inflated layout; only its text and styling are set again below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filtros_submenus, null);
        }

        // Carga de fuentes
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        TextView txtListChild = convertView.findViewById(R.id.tv_filtros_hijo);
        txtListChild.setGravity(Gravity.CENTER_VERTICAL);
        txtListChild.setText(childText);
        txtListChild.setTypeface(tf);
        txtListChild.setTextSize(22); // sp
        txtListChild.setHeight(80); // Altura fila hijo (px)

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Counts the child lists in the group, not the strings inside one child.
        return this.children.get(groupPosition).size();
    }

    public String getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public void setGroup(int groupPosition, String group) {
        // Changes the stored title that getGroupView reads on its next call.
        this.groups.set(groupPosition, group);
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filtros_menus, null);
        }

        // Carga de fuentes
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Texto del padre
        TextView lblListHeader = convertView.findViewById(R.id.tv_filtros_padre);
        // Upper-cased for display using the device locale, while the stored title keeps its
        // original case.
        lblListHeader.setText(headerTitle.toUpperCase(Locale.getDefault()));
        lblListHeader.setTypeface(tf, Typeface.BOLD);
        lblListHeader.setTextSize(22); // sp

        return convertView;
    }

    public void setGroupView(int groupPosition, View convertView, String group) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filtros_menus, null);
        }

        // Texto del padre
        TextView lblListHeader = convertView.findViewById(R.id.tv_filtros_padre);
        // Unlike getGroupView, this sets the text exactly as given, without upper-casing or the
        // typeface.
        lblListHeader.setText(group);

        setGroup(groupPosition, group);
    }

    public boolean hasStableIds() {
        // Positions serve as ids, so ids stay tied to an item only while the group and child lists
        // keep their order.
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }
}
