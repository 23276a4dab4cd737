/*
 * Provides a list screen layout whose grid can show a filter layer and a sort layer above the data
 * rows, each built around an expandable list of field titles. Picking a field in the filter layer
 * makes filtrar build strWhere, and every later edit of the filter text rebuilds it and calls
 * cargarDatos. Picking a field in the sort layer makes ordenar set strCampoOrderBy, and tapping
 * the sort icon flips strDireccionOrderBy between ASC and DESC. Here getCampo and getLabel return
 * null and cargarDatos and cargarOpciones supply no data, so column names, menu entries and row
 * loading come from whatever overrides them. The grid rows are tracked in llRegistros, which
 * removeViews clears from the grid before each new filter or sort.
 */
package com.sybero.envialianetmovil.layouts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.adapters.FiltrosAdapter;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.GestureListener;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class Rejilla extends LinearLayout {
    /**
     * Set when a filter field is chosen or the filter text changes, and cleared by verTodos.
     */
    protected  boolean boFiltrado;
    /**
     * Intent extra keys read by the constructors to restore a sort field, its direction and
     * whether a sort is set.
     */
    public    static final String EXISTE_ORDER_BY_REJILLA                          = "existe_order_by";
    private    static final String ORDER_BY_DESC                                   = "DESC";
    private    static final String ORDER_BY_ASC                                    = "ASC";
    public    static final String ORDER_BY_REJILLA                                 = "order_by";
    public    static final String DIRECCION_ORDER_BY_REJILLA                       = "direccion_order_by";

    protected Configuracion cfg;
    /**
     * Group labels for the expandable lists; cargarOpciones rebuilds it with the single entry
     * labelMenu.
     */
    protected ArrayList<String>  menus;
    /**
     * Children per group, each child being a list whose first element is the field title that
     * filtrar and ordenar read.
     */
    protected ArrayList<ArrayList<ArrayList<String>>> submenus;
    protected LinearLayout  llCapaFiltros;
    protected LinearLayout  llCapaOrdenacion;
    protected LinearLayout llCapaDatos;
    /**
     * Row height in pixels used to size an expanded option list: with 5 children in the first
     * group the list area becomes (5+1)*80 = 480.
     */
    public    static final int sizeRow = 80;
    protected Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");
    /**
     * Group label shown in the next option list; verCapaFiltros and verCapaOrdenacion set it
     * before cargarOpciones copies it into menus.
     */
    protected String labelMenu = "Filtrar por";
    protected EditText et_filtro;
    /**
     * Saved filter field and text; getPreferenciasFiltrado turns a non-blank field into a pending
     * filter layer that ver opens.
     */
    protected String prefFiltradoCampo;
    protected String prefFiltradoValor;
    protected boolean boHayPreferenciasFiltrado;
    protected String strCampoFiltrado;
    protected String strCampoOrderBy;
    protected String strDireccionOrderBy;
    protected boolean boHayOrdenEstablecido;
    private String tituloVentana;

    protected String strWhere;
    /**
     * Row views added to the grid; removeViews walks this list, so it must be filled before any
     * filter, sort or direction change runs.
     */
    protected List<View> llRegistros;
    private ImageView imagenOrdenar;
    private boolean boVisualizandoFiltros;
    private boolean boVisualizandoOrden;

    public boolean isBoVisualizandoOrden() {
        return boVisualizandoOrden;
    }

    public void setBoVisualizandoOrden(boolean boVisualizandoOrden) {
        this.boVisualizandoOrden = boVisualizandoOrden;
    }

    /**
     * Restores any sort passed in the activity's intent extras and keeps the activity title so it
     * can be shown again when a filter is emptied. The default direction is DESC, but when extras
     * exist it is replaced by the extra's value, which is null if that key is absent. A sort
     * counts as set only if the field extra is non-empty.
     */
    public Rejilla(Context context, Activity a)
    {
        super(context);
        this.context=context;
        this.strDireccionOrderBy = "DESC";
        itemSeleccionado = null;
        this.strCampoFiltrado= "";
        this.strCampoOrderBy = "";
        this.boHayOrdenEstablecido = false;
        if (a.getIntent()!=null && a.getIntent().getExtras()!=null)
        {
            this.strCampoOrderBy = a.getIntent().getExtras().getString(Rejilla.ORDER_BY_REJILLA);
            this.strDireccionOrderBy = a.getIntent().getExtras().getString(Rejilla.DIRECCION_ORDER_BY_REJILLA);
            if (this.strCampoOrderBy!=null && !this.strCampoOrderBy.equals("")) {
                this.boHayOrdenEstablecido = true;
            }
        }
        this.cfg = new Configuracion(context);

        this.tituloVentana = a.getTitle().toString();
    }
    /**
     * Constructor used when inflated from XML; it casts the context to Activity and defaults to
     * ASC. Missing extras or a non-Activity context throw inside the try, which only logs, so any
     * fields already read keep their values. Unlike the other constructor, tituloVentana is left
     * unset here.
     */
    public Rejilla(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
        this.strDireccionOrderBy = "ASC";
        itemSeleccionado = null;
        this.strCampoFiltrado= "";
        this.strCampoOrderBy = "";
        this.boHayOrdenEstablecido = false;
        try
        {
            this.strCampoOrderBy = ((Activity)context).getIntent().getExtras().getString(Rejilla.ORDER_BY_REJILLA);
            this.strDireccionOrderBy =  ((Activity)context).getIntent().getExtras().getString(Rejilla.DIRECCION_ORDER_BY_REJILLA);
            this.boHayOrdenEstablecido = ((Activity)context).getIntent().getExtras().getBoolean(Rejilla.EXISTE_ORDER_BY_REJILLA);
        }
        catch(Exception ex)
        {
            DinaLog.logError("No hay order by definido.");
        }

        this.cfg = new Configuracion(context);
    }

    /**
     * Inflater factory that takes over creation of the framework's menu item view, found by its
     * class name, and highlights the item that matches the current state. It builds that view by
     * reflection with the (Context, AttributeSet) constructor and posts the coloring to a Handler,
     * so the children are walked after inflation has filled them in. An item is highlighted when
     * its text equals the selected menu item (other than Filtrar and Ordenar), or it is Filtrar
     * while the filter layer is shown, or Ordenar while the sort layer is shown. Any other name
     * returns null, which leaves the inflater to build the view itself.
     */
    class MenuColorFix implements LayoutInflater.Factory
    {
        public View onCreateView(String name, final Context context,

                                 AttributeSet attrs) {
            String classPath = null;
            if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView"))
                classPath = name;
            if (classPath != null) {
                try {
                    Class aClass = context.getClassLoader().loadClass(classPath);
                    Class<? extends ViewGroup> viewGroupClass = aClass.asSubclass(ViewGroup.class);
                    Constructor<? extends ViewGroup> constructor = viewGroupClass.getConstructor(constructorSignature);
                    final ViewGroup view = constructor.newInstance(context, attrs);
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                List<View> llListado = getAllChildren(view);
                                View vista;
                                for (int iCont=0;iCont<llListado.size();iCont++) {
                                    vista = llListado.get(iCont);
                                    if (vista instanceof TextView)
                                        if ((getItemSeleccionado().toString().equals(((TextView) vista).getText().toString()) && !((TextView) vista).getText().toString().equals("Filtrar") && !((TextView) vista).getText().toString().equals("Ordenar"))
                                                || (boVisualizandoFiltros && ((TextView) vista).getText().toString().equals("Filtrar"))
                                                || (boVisualizandoOrden && ((TextView) vista).getText().toString().equals("Ordenar"))) {
                                            view.setBackgroundColor(getResources().getColor(R.color.amarillo_transparente));
                                            ((TextView) vista).setTextColor(Color.WHITE);
                                        }
                                }
                            } catch (Exception e) {
                                // A null selected item throws here and is only logged, so no item
                                // is highlighted.
                                Log.i("A", "Caught Exception!", e);
                            }
                        }
                    });

                    return view;
                } catch (Exception e) {
                    Log.i("B", "Caught Exception!", e);
                }
            }
            return null;
        }
    }

    public LayoutInflater getInflater()
    {
        return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Context getApplicationContext()
    {
        return context.getApplicationContext();
    }

    /**
     * Constructor parameter types looked up by reflection in MenuColorFix, matching the standard
     * view constructor.
     */
    static final Class<?>[] constructorSignature = new Class[] {
            Context.class,
            AttributeSet.class};

    private Context context;
    private MenuItem itemSeleccionado;

    public MenuItem getItemSeleccionado() {
        return itemSeleccionado;
    }


    public RelativeLayout getContenedor()
    {
        return (RelativeLayout)getInflater().inflate(R.layout.rejilla, null);
    }

    public LinearLayout getGrid()
    {
        return (LinearLayout)findViewById(R.id.ll_rejilla_body);
    }

    /**
     * Installs MenuColorFix only when a menu item has been selected and no factory is set yet,
     * since a LayoutInflater accepts a factory only once.
     */
    public void verSeleccionadoAntes()
    {
        LayoutInflater inflater = getInflater();
        if(inflater.getFactory() == null)
        {
            if (getItemSeleccionado()!=null) {
                inflater.setFactory(new MenuColorFix());
            }
        }
    }
    /**
     * Records the item so MenuColorFix can highlight it, and returns false so the selection is not
     * consumed here.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        this.itemSeleccionado = item;
        return false;
    }
    /**
     * Muestra las capas de filtrado y ordenacion si hay preferencias establecidas
     *
     */
    public void ver()
    {
        // Both flags are reset first; the layer methods below set them again. verCapaFiltros
        // toggles, so if the filter layer already exists this call removes it, while
        // muestraOrderBy always adds a new sort layer.
        this.boVisualizandoFiltros = false;
        this.boVisualizandoOrden = false;
        if (this.boHayPreferenciasFiltrado)
            verCapaFiltros();
        if (this.boHayOrdenEstablecido)
            muestraOrderBy();
    }

    /**
     * Clears filter and layer state; the layer references are only nulled, so the next
     * verCapaFiltros or verCapaOrdenacion call builds a new layer.
     */
    public void verTodos()
    {
        this.boFiltrado = false;

        this.strWhere = "";
        this.llCapaFiltros = null;
        this.llCapaOrdenacion = null;
        this.boVisualizandoFiltros = false;
        this.boVisualizandoOrden = false;
        this.boHayPreferenciasFiltrado = false;
    }

    /**
     * Toggles the sort layer: an existing layer is removed from the grid, otherwise a new one is
     * built with the Ordenar por label.
     */
    public void verCapaOrdenacion()
    {
        labelMenu = "Ordenar por";
        if (llCapaOrdenacion!=null) {
            getGrid().removeView(llCapaOrdenacion);
            llCapaOrdenacion = null;
            boVisualizandoOrden = false;
        } else {
            muestraOrderBy();
        }
    }

    /**
     * Builds a horizontal layer holding the direction icon and the list of sortable fields, and
     * inserts it at index 0 so it sits above the rows. Choosing a child runs ordenar and returns
     * true so the click is consumed.
     */
    private void muestraOrderBy()
    {
        boVisualizandoOrden = true;
        llCapaOrdenacion =  new LinearLayout(this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCapaOrdenacion.setLayoutParams(params);
        llCapaOrdenacion.setOrientation(LinearLayout.HORIZONTAL);
        llCapaOrdenacion.setBackgroundResource(R.drawable.border_bottom_gris);

        final LinearLayout llCampos =  new LinearLayout(this.getContext());
        llCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llCampos.setBackgroundColor(getResources().getColor(R.color.transparent));
        ExpandableListView exlvFiltrar = new ExpandableListView(this.getContext());
        exlvFiltrar.setLayoutParams(params);
        cargarOpciones();
        exlvFiltrar.setAdapter(new FiltrosAdapter(this.getContext(), menus, submenus));
        exlvFiltrar.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                llCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
        exlvFiltrar.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // The expanded height comes from the child count of the first group plus one row
                // for the group header, using sizeRow.
                llCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (submenus.get(0).size()+1)*sizeRow));
            }
        });
        exlvFiltrar.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                ordenar(expandableListView, view, groupPosition, childPosition, id);
                return true;
            }
        });
        llCampos.addView(exlvFiltrar);
        imagenOrdenar = new ImageView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(2,2,2,2);
        imagenOrdenar.setLayoutParams(params2);
        imagenOrdenar.setImageDrawable(getResources().getDrawable(R.drawable.ic_format_list_numbered_black_48dp));
        imagenOrdenar.setOnTouchListener(creaTouchListenerOrdenacion());

        llCapaOrdenacion.addView(imagenOrdenar);
        llCapaOrdenacion.addView(llCampos);
        getGrid().addView(llCapaOrdenacion,0);
    }

    /**
     * Returns a touch listener that feeds each event to one shared GestureDetector. The double tap
     * listener is set again on every touch; a confirmed single tap and a double tap each vibrate
     * and flip the sort direction once.
     */
    private OnTouchListener creaTouchListenerOrdenacion() {
        // Se crea el GestureDetector.
        final GestureDetector gestureDetector =	new GestureDetector(getContext(),new GestureListener());
        return new View.OnTouchListener() {
            public boolean onTouch ( View v, MotionEvent event )
            {
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                        Vibrate.execute();
                        cambiarOrden();
                        return false;
                    }
                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        Vibrate.execute();
                        cambiarOrden();
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                        return false;
                    }
                });
                // Se pasa el control al gestureDetector.
                if ( gestureDetector.onTouchEvent ( event ) )
                {
                    return true;
                }
                return false;
            }
        };

    }
    /**
     * Clears the saved filter field and text so getPreferenciasFiltrado finds nothing to restore.
     */
    public void borrarPrefFiltrado()
    {
        this.boHayPreferenciasFiltrado = false;
        this.prefFiltradoValor = "";
        this.prefFiltradoCampo = "";
    }
    /**
     * Saves the trimmed filter text only when it is not blank, so an emptied field keeps the
     * previously saved value.
     */
    public void guardarPrefFiltrado()
    {
        if (this.et_filtro!=null && !this.et_filtro.getText().toString().trim().equals(""))
            this.prefFiltradoValor = this.et_filtro.getText().toString().trim();
    }


    /**
     * Toggles the filter layer: an existing one is removed; otherwise a vertical layer is built
     * with the field list on top and a text box below, prefilled with the saved filter text. The
     * layer goes in at index 0 of the grid, above the rows. A child click marks the grid as
     * filtered and runs filtrar.
     */
    public void verCapaFiltros()
    {
        labelMenu = "Filtrar por";
        if (llCapaFiltros!=null) {
            getGrid().removeView(llCapaFiltros);
            llCapaFiltros = null;
            boVisualizandoFiltros=false;
        } else {
            boVisualizandoFiltros=true;
            llCapaFiltros =  new LinearLayout(this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llCapaFiltros.setLayoutParams(params);
            llCapaFiltros.setOrientation(LinearLayout.VERTICAL);
            llCapaFiltros.setBackgroundResource(R.drawable.border_bottom_gris);

            final LinearLayout llCampos =  new LinearLayout(this.getContext());
            llCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llCampos.setBackgroundColor(getResources().getColor(R.color.transparent));
            ExpandableListView exlvFiltrar = new ExpandableListView(this.getContext());
            exlvFiltrar.setLayoutParams(params);
            cargarOpciones();
            exlvFiltrar.setAdapter(new FiltrosAdapter(this.getContext(), menus, submenus));
            exlvFiltrar.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int i) {
                    llCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            });
            exlvFiltrar.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    llCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (submenus.get(0).size()+1)*sizeRow));
                }
            });
            exlvFiltrar.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    boFiltrado = true;
                    filtrar(expandableListView,view,groupPosition,childPosition,id);
                    return true;
                }
            });
            llCampos.addView(exlvFiltrar);

            llCapaFiltros.addView(llCampos);

            LinearLayout llFiltro =  new LinearLayout(this.getContext());
            llFiltro.setLayoutParams(params);
            Typeface newsGotthicFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");
            et_filtro = new EditText(this.getContext());
            et_filtro.setText(prefFiltradoValor);
            et_filtro.setLayoutParams(params);
            et_filtro.setTypeface(newsGotthicFont);
            et_filtro.setTextSize(28f);

            llFiltro.addView(et_filtro);

            llCapaFiltros.addView(llFiltro);
            getGrid().addView(llCapaFiltros,0);
        }
    }
    /**
     * Rebuilds the menu with the single group labelMenu and an empty submenus list.
     */
    public void cargarOpciones()
    {
        menus = new ArrayList<>();
        submenus = new ArrayList<>();
        menus.add(labelMenu);
    }

    /**
     * Handles a chosen filter field: collapses the list, removes the rows, takes the field title
     * from the child's first element and shows it as the group label. It then sets strWhere from
     * the current text without loading data; loading happens in the text watcher on each edit. The
     * watcher is added on every call.
     */
    public void filtrar(ExpandableListView expandableListView, View view, final int groupPosition, int childPosition, long id)
    {
        Vibrate.execute();
        expandableListView.collapseGroup(groupPosition);

        removeViews();
        ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();

        ArrayList<String> criterio1 = (ArrayList<String>) adapter.getChild(groupPosition, childPosition);
        View groupView = adapter.getGroupView(groupPosition, true, null, expandableListView);
        strCampoFiltrado = criterio1.get(0);

        et_filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boFiltrado = true;
                removeViews();

                // Se escapan las comillas simples del texto introducido
                strWhere = " where " + getCampo(strCampoFiltrado) + " like '%" + et_filtro.getText().toString().replace("'", "''") + "%'";

                cargarDatos();

                // A non-empty filter shows F: field,text as the activity title, and an empty one
                // restores the saved window title.
                if (!s.toString().equals("")) {
                    ((Activity) getContext()).setTitle("F: " + strCampoFiltrado+","+s.toString());
                }
                else
                    ((Activity) getContext()).setTitle(tituloVentana);
            }
        });

        strWhere = " where " + getCampo(criterio1.get(0)) + " like '%" + et_filtro.getText().toString().replace("'", "''") + "%'";

        ((FiltrosAdapter) adapter).setGroupView(groupPosition, groupView, criterio1.get(0));

        if(!et_filtro.getText().toString().equals(""))
            ((Activity)getContext()).setTitle("F: "+strCampoFiltrado+","+et_filtro.getText().toString());
        else
            ((Activity)getContext()).setTitle(tituloVentana);
    }

    /**
     * Removes each tracked row from the grid; the views stay in llRegistros.
     */
    public void removeViews()
    {
        for (int iCont=0;iCont<llRegistros.size();iCont++)
            getGrid().removeView(llRegistros.get(iCont));
    }

    /**
     * Handles a chosen sort field: collapses the list, removes the rows, stores the column from
     * getCampo as strCampoOrderBy and shows the title as the group label and as O: title in the
     * activity title. It does not reload data.
     */
    public void ordenar(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
    {
        Vibrate.execute();
        expandableListView.collapseGroup(groupPosition);

        removeViews();
        ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();

        ArrayList<String> criterio1 = (ArrayList<String>) adapter.getChild(groupPosition,childPosition);
        View groupView = adapter.getGroupView(groupPosition, true, null, expandableListView);
        strCampoOrderBy = getCampo(criterio1.get(0));
        ((FiltrosAdapter) adapter).setGroupView(groupPosition, groupView, criterio1.get(0));
        if(!strCampoOrderBy.equals(""))
            ((Activity)getContext()).setTitle("O: "+criterio1.get(0));
        else
            ((Activity)getContext()).setTitle(tituloVentana);
    }
    /**
     * Flips the direction and swaps the icon to match: ASC becomes DESC, while DESC or any other
     * value, including null, becomes ASC. It needs imagenOrdenar, which exists only after
     * muestraOrderBy has run.
     */
    public void cambiarOrden()
    {
        removeViews();
        if (ORDER_BY_ASC.equalsIgnoreCase(strDireccionOrderBy))
        {
            strDireccionOrderBy = ORDER_BY_DESC;
            // The drawable is looked up by its full resource name at run time instead of by its R
            // constant.
            int id = getResources().getIdentifier("com.sybero.envialianetmovil:drawable/ic_format_list_numbered_rev_black_48dp", null, null);
            imagenOrdenar.setImageResource(id);

        }
        else
        {
            strDireccionOrderBy = ORDER_BY_ASC;
            int id = getResources().getIdentifier("com.sybero.envialianetmovil:drawable/ic_format_list_numbered_black_48dp", null, null);
            imagenOrdenar.setImageResource(id);
        }
    }

    public void cargarDatos()
    {

    }

    /**
     * Flattens the view tree depth first into its leaf views only; a group holding a TextView and
     * a LinearLayout with two ImageViews gives those three leaves, without either group.
     */
    public List<View> getAllChildren(ViewGroup v) {

        int vgCount = v.getChildCount();
        List<View> children = new ArrayList<View>();
        for (int i = 0; i < vgCount; i++) {
            View child = v.getChildAt(i);

            if (child instanceof ViewGroup) {
                children.addAll(getAllChildren((ViewGroup)child));
            }
            else
            {
                children.add(child);
            }

        }

        return children;
    }
    /**
     * Maps a field title to its column name; returns null in this class.
     */
    public String getCampo(String titulo)
    {
        return null;
    }
    public String getLabel(String name)
    {
        return null;
    }
    public int getTituloMenu()
    {
        return R.string.seleccionar_opcion;
    }
    public void mueveFinalRejilla()
    {
        // Scrolls the grid's ScrollView vertically to the value of its getBottom edge.
        final ScrollView sv = (ScrollView)findViewById(R.id.sv_rejilla);
        sv.scrollTo(0,sv.getBottom());
    }
    public String getTituloVentana() {
        return tituloVentana;
    }

    public void setTituloVentana(String tituloVentana) {
        this.tituloVentana = tituloVentana;
    }
    /**
     * Turns a non-blank saved filter field into a pending filter: ver will open the filter layer
     * with that field as its label and as the filtered field.
     */
    public void getPreferenciasFiltrado()
    {
        if (this.prefFiltradoCampo!=null && !this.prefFiltradoCampo.trim().equals("")) {
            this.boHayPreferenciasFiltrado = true;
            this.labelMenu = this.prefFiltradoCampo;
            this.strCampoFiltrado = this.prefFiltradoCampo;
        }
    }

    /**
     * Returns the sort column and the direction, ASC or DESC once cambiarOrden has run, otherwise
     * whatever the constructor read from the intent.
     */
    public String getOrderBy() {
        return strCampoOrderBy;
    }
    public String getDireccionOrderBy() {
        return strDireccionOrderBy;
    }
}
