package com.sybero.envialianetmovil.utils.rtspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Desplegable sobre un TextView: muestra el elemento seleccionado y, al pulsarlo, una lista con
 * el resto. Al elegir uno avisa al listener con su posicion en la lista de datos.
 */
public class RTSpinner extends TextView {

    private RTSpinnerBaseAdapter<?> adapter;
    private int mSelectedIndex = 0;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private final ListPopupWindow popupWindow;

    public RTSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Anchored under this view. Modal, so a tap outside closes the list instead of reaching
        // other views.
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // La lista no muestra el seleccionado: se pasa a la posicion en los datos
                if (position >= mSelectedIndex) {
                    // For example, with mSelectedIndex 2, list rows 0 and 1 stay 0 and 1, and row
                    // 2 becomes data item 3.
                    position++;
                }
                setSelectedIndex(position);
                popupWindow.dismiss();
                if (onItemSelectedListener != null) {
                    // The listener gets the data position; view and id are those of the popup row.
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        // Solo se despliega si la vista esta activa y es clicable (setClickable(false) la bloquea)
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before attachDataSource there is no adapter and a tap does nothing.
                if (adapter == null || !isEnabled()) {
                    return;
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.show();
                }
            }
        });
    }

    public <T> void attachDataSource(List<T> datos) {
        // Each call builds a new adapter. datos.size() is read below, so a null list throws.
        adapter = new RTSpinnerAdapter<T>(getContext(), datos);
        // Se mantiene el indice fijado antes si sigue dentro de la lista
        if (mSelectedIndex >= datos.size()) {
            mSelectedIndex = 0;
        }
        popupWindow.setAdapter(adapter);
        setSelectedIndex(mSelectedIndex);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Selecciona sin avisar al listener. Antes de attachDataSource solo guarda el indice.
     */
    public void setSelectedIndex(int index) {
        // No range check: the index is stored as given, even with no adapter yet.
        mSelectedIndex = index;
        if (adapter != null) {
            // El texto es el de la fila del adaptador: con el seleccionado en index + 1 la
            // posicion index muestra el elemento index de los datos
            adapter.notifyItemSelected(index + 1);
            // Relies on the adapter tagging each row view with its ViewHolder; otherwise the cast
            // fails.
            setText(((RTSpinnerBaseAdapter.ViewHolder) adapter.getView(index, null, null).getTag()).textView.getText());
            // Only after the text is read is the real index set, so the popup hides this item.
            adapter.notifyItemSelected(index);
            adapter.notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

}
