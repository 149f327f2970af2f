/*
 * Builds a product constructor screen and keeps it in step with the ConstructorItem model.
 * onCreateView binds and colours the views, then asks the host activity (through
 * IActiveConstructor) for the active constructor id, loads the item from Repository and inflates
 * one collapsible block per Section, filled with one view per SectionCell chosen by the cell's
 * type. Cell listeners change the model's selected flags and counts, then call
 * resetCellsOfSection. That method rebuilds the section's cell views from the model, refreshes the
 * total and re-evaluates the basket button. The button is enabled only when every required section
 * has a selected cell. A click hands a copy of the item, with a random temporary id, to the host
 * activity's IBasket.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Random;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.Section;
import ru.dalnedor.otf.core.Classes.SectionCell;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.CopyManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IActiveConstructor;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.Inteface.IWorkConstructor;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;

/**
 * Logs through IToLog and exposes the rebuild entry point through IWorkConstructor, so the host
 * activity can ask for the whole interface to be rebuilt.
 */
public class ConstructorFragment extends Fragment implements
        IToLog , IWorkConstructor {

    //---------------------------------- Общие поля ------------------------------------------------
    String TAG_TEST = "otf_" + getClass().getSimpleName();
    /**
     * Logging is on by default because isTest starts as true. Messages go to Logcat under the
     * "otf_" prefix plus the class's simple name.
     */
    @Override public void ToLog(String message) { if (isTest) Log.d(TAG_TEST, message); }
    public boolean isTest = true;
    /**
     * Set in onCreateView and null before it. The constructor id, the screen title, the inflater
     * and the basket all come from this activity.
     */
    private Activity currentActivity = null;
    //---------------------------------- END Общие поля --------------------------------------------

    //---------------------------------- Элементы ---------------------------------------------------
    private ConstructorItem mConstructorItem;
    private LinearLayout container_list_sections;
    private TextView btn_into_basket;
    private TextView tv_total_price;
    //----------------------------------END Элементы --------------------------------------------------

    //----------------------------------- Override методы --------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToLog( "onCreate " + getClass().getSimpleName() );
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog( "onCreateView " + getClass().getSimpleName() );
        View v;

        // The activity is captured before the build below, because that build reads the
        // constructor id and the inflater from it.
        currentActivity = getActivity();

        v = inflater.inflate(R.layout.fragment_constructor, container, false);
        // initObjects has to run before buildVisibleConstructorInterface, which reaches the basket
        // button and total label through updateBtnCreate and updateTotalSum.
        initObjects(v);
        updateUIScheme();
        buildVisibleConstructorInterface();
        return v;
    }

    //----------------------------------END Override методы --------------------------------------------------

    //----------------------------   ОБщие методы ------------------------------------------
    private void initObjects(View v){
        container_list_sections = (LinearLayout)v.findViewById(R.id.container_list_sections);
        btn_into_basket = (TextView)v.findViewById(R.id.btn_into_basket);
        tv_total_price = (TextView)v.findViewById(R.id.tv_total_price);

        // These three views are used later without null checks. Failing here, with the view's
        // name, points at a layout that lacks one of the ids.
        if ( null == container_list_sections ) throw new NullPointerException("container_list_sections is null");
        if ( null == btn_into_basket ) throw new NullPointerException("btn_into_basket is null");
        if ( null == tv_total_price ) throw new NullPointerException("tv_total_price is null");

        int colorPrimary = ColorManager.getColorPrimary();

        // The shape background is set before the cast below. Its GradientDrawable is the one
        // updateBtnCreate recolours between enabled and disabled.
        btn_into_basket.setBackgroundResource(R.drawable.tags_round_corners_24dp);
        GradientDrawable bgShape = (GradientDrawable)btn_into_basket.getBackground();
        if (bgShape != null) bgShape.setColor(colorPrimary);

        tv_total_price.setTextColor(colorPrimary);

        // The summary panel is optional: if the layout lacks it, only the separator colour is
        // skipped.
        LinearLayout panel_total_info = (LinearLayout)v.findViewById(R.id.panel_total_info);
        if (null != panel_total_info){
            panel_total_info.setBackgroundColor(ColorManager.getColorSeparatorLine());
        }
    }

    private void updateUIScheme(){
        ColorManager.getColorPrimary();
    }
    //----------------------------   END Общие методы --------------------------------------------------

    //-----------------------------------   Методы обновления интерфейса ----------------------------------

    @Override
    public void buildVisibleConstructorInterface() {
        ToLog("begin buildVisibleConstructorInterface");
        // -1 means "no id": it stays -1 when the activity does not implement IActiveConstructor,
        // and it is also -1 when the activity itself returns -1.
        int currentIdConstructor = -1;

        if ( currentActivity instanceof IActiveConstructor ) {
            currentIdConstructor = ((IActiveConstructor)currentActivity).getActiveConstructor();
        }

        // On either failure the method shows a dialog and returns before any section view is
        // built.
        if ( currentIdConstructor == -1 ){
            MessageManager.ShowErrorDialog(getContext(), "Информацию о конструкторе не удалось получить.");
            return;
        }

        mConstructorItem = Repository.getConstructorById(currentIdConstructor);

        if ( null == mConstructorItem ){
            MessageManager.ShowErrorDialog(getContext(), "Информацию о конструкторе не удалось найти в \"хранилище 13\".");
            return;
        }

        // The button state depends only on the model's selections, so it can be set before the
        // section views exist.
        updateBtnCreate();

        // Установка заголовка
        currentActivity.setTitle ( mConstructorItem.getName() );

        // Earlier section views are removed first, so calling this method again rebuilds the list
        // instead of appending a second copy.
        container_list_sections.removeAllViews();

        for (Section section : mConstructorItem.getSectionsList())
            container_list_sections.addView(
                    getViewSection( currentActivity.getLayoutInflater(), section ));

        // The total is written after the sections, from the same loaded item.
        updateTotalSum();
    }

    private View getViewSection(LayoutInflater inflater, final Section section){
        // Inflating with a null root means the root's layout_ attributes from the XML are not
        // applied. The section is added to the list without explicit params.
        View sectionItem = inflater.inflate ( R.layout.layout_section_item, null );

        TextView tv_section_name;

        tv_section_name =(TextView)sectionItem.findViewById(R.id.tv_section_name);
        if ( null != tv_section_name )
            tv_section_name.setText ( section.getName() + (section.isRequired() ? " *" : "") );

        final ImageView iv_arrow = (ImageView)sectionItem.findViewById(R.id.iv_arrow);
        if ( null != iv_arrow ) {
            Picasso.with(sectionItem.getContext()).load(R.drawable.ic_down_arrow).into(iv_arrow);
            iv_arrow.setColorFilter(ColorManager.getColorArrowBtnAdditionalProduct(), PorterDuff.Mode.SRC_ATOP);
            // The arrow follows the model's expanded flag, as the cells' visibility does below.
            iv_arrow.setRotation( section.isExpanded() ? 180 : 0 );
        }

        final LinearLayout container_cells_section = (LinearLayout)sectionItem.findViewById(R.id.container_cells_section);
        if ( null != container_cells_section ) {

            // resetCellsOfSection finds this container with this tag ("section_" + id, for example
            // "section_7"). findViewWithTag returns the first match, so section ids should differ
            // within one constructor.
            container_cells_section.setTag( "section_" + section.getId() );

            for ( SectionCell sectionCell : section.getCellsListOfSection()) {
                container_cells_section.addView(getViewCellOfSection ( inflater, sectionCell ));
            }
        }

        LinearLayout container_section = (LinearLayout)sectionItem.findViewById(R.id.container_section);
        // The header carries its Section, so the click handler reads and flips the model's flag
        // instead of a local copy.
        container_section.setTag ( section );
        if ( null != container_section ){
            container_section.setBackgroundColor(ColorManager.getColorSeparatorLine());
            // The initial visibility follows the model. Because the expanded flag lives on the
            // Section, a full rebuild keeps each section open or closed as it was.
            container_cells_section.setVisibility( section.isExpanded() ? View.VISIBLE : View.GONE );
            container_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Section currentSection = (Section) v.getTag();
                    // The flag is flipped before it is tested. The branch below therefore acts on
                    // the new state: open after opening, closed after closing.
                    currentSection.setExpanded(!currentSection.isExpanded());

                    if ( currentSection.isExpanded() ){
                        ToLog("Раскрываем список");
                        // Opening and closing go through the HelperApp helpers rather than a plain
                        // setVisibility. The arrow is turned to 180 degrees while open and back to
                        // 0 when closed.
                        HelperApp.expand(container_cells_section, ViewGroup.LayoutParams.MATCH_PARENT);
                        iv_arrow.setRotation(180);
                    } else {
                        ToLog("Сворачиваем список");
                        HelperApp.collapse(container_cells_section,1);
                        iv_arrow.setRotation(0);
                    }

                }
            });
        }
        return sectionItem;
    }

    /**
     * Picks the view builder by cell type, 1 to 5. Any other type gets an empty View, so that cell
     * takes a slot but shows nothing.
     */
    private View getViewCellOfSection(LayoutInflater inflater, SectionCell sectionCell){
        View viewCell = new View(getContext());

        if ( sectionCell.getTypeCell() == 1 ) viewCell = getViewCellType1(inflater, sectionCell);
        if ( sectionCell.getTypeCell() == 2 ) viewCell = getViewCellType2(inflater, sectionCell);
        if ( sectionCell.getTypeCell() == 3 ) viewCell = getViewCellType3(inflater, sectionCell);
        if ( sectionCell.getTypeCell() == 4 ) viewCell = getViewCellType4(inflater, sectionCell);
        if ( sectionCell.getTypeCell() == 5 ) viewCell = getViewCellType5(inflater, sectionCell);

        return viewCell;
    }

    /**
     * Renders a plain name cell. When selected, its colours invert: white text on the primary
     * colour.
     */
    private View getViewCellType1(LayoutInflater inflater, SectionCell sectionCell){
        View viewCell1 = null;

        viewCell1 = inflater.inflate ( R.layout.layout_cell_type_1, null );

        TextView tv_name_cell = (TextView) viewCell1.findViewById(R.id.tv_name_cell);
        if ( null != tv_name_cell ) {

            tv_name_cell.setTag(sectionCell);
            tv_name_cell.setText(sectionCell.getName());
            if (sectionCell.isSelected()) {
                tv_name_cell.setTextColor(ColorManager.getColorWhite());
                tv_name_cell.setBackgroundColor(ColorManager.getColorPrimary());
            } else {
                tv_name_cell.setTextColor(ColorManager.getColorCommonText());
                tv_name_cell.setBackgroundColor(ColorManager.getColorWhite());
            }

        }

        // The separator spl1 is looked up without a null check, so every cell layout is expected
        // to contain it.
        viewCell1.findViewById(R.id.spl1).setBackgroundColor(ColorManager.getColorSeparatorLine());

        if ( sectionCell.isClickableCell() ) {
            tv_name_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cell is read back from the view's tag rather than from the method
                    // parameter. This gives the click handler the model object the view was built
                    // for.
                    SectionCell currentCell = (SectionCell) view.getTag();

                    if ( currentCell == null ) return;

                    // A multi-select cell only becomes selected. Tapping it again does not
                    // deselect it, and its count does not change.
                    if ( currentCell.isMultipleSelect() ) {
                        currentCell.setSelected(true);
                    } else {
                        // Every single-select cell in the section is cleared, whatever its type,
                        // before the tapped one is set below. So the tapped cell ends up the only
                        // single-select cell selected.
                        for (SectionCell cell : currentCell.getParentSection().getCellsListOfSection()) {
                            if ( !cell.isMultipleSelect() ) cell.setSelected(false);
                        }

                        // A multi-value cell counts taps: a count of 2 becomes 3 on the next tap.
                        // Any other cell is set to exactly 1.
                        if ( currentCell.isMultipleValues() ) {
                            ToLog("count product: " + currentCell.getCountProduct() );
                            currentCell.setCountProduct( currentCell.getCountProduct() + 1 );
                            ToLog("count product after change: " + currentCell.getCountProduct() );
                        } else {
                            currentCell.setCountProduct(1);
                        }

                        currentCell.setSelected(true);
                    }

                    // The whole section is rebuilt, because the loop above may have deselected
                    // cells other than the tapped one.
                    resetCellsOfSection ( currentCell.getParentSection() );
                }
            });
        }

        return viewCell1;
    }

    /**
     * Renders a row with a name and a description. The whole row's background shows the selection,
     * and the row itself takes the taps.
     */
    private View getViewCellType2(LayoutInflater inflater, SectionCell sectionCell){
        View viewCell2;

        viewCell2 = inflater.inflate(R.layout.layout_cell_type_2, null);

        LinearLayout holder_row = (LinearLayout) viewCell2.findViewById(R.id.holder_row);
        if ( null != holder_row ){

            holder_row.setTag ( sectionCell );

            if ( sectionCell.isSelected() ){
                holder_row.setBackgroundColor(ColorManager.getColorPrimary());
            } else {
                holder_row.setBackgroundColor(ColorManager.getColorWhite());
            }

            if ( sectionCell.isClickableCell() ){
                holder_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SectionCell currentCell = (SectionCell) view.getTag();

                        if ( currentCell == null ) return;

                        if ( currentCell.isMultipleSelect() ) {
                            currentCell.setSelected(true);
                        } else {
                            // As in type 1, every single-select cell in the section is cleared,
                            // whatever its type, before the tapped cell is selected.
                            for (SectionCell cell : currentCell.getParentSection().getCellsListOfSection()) {
                                if ( !cell.isMultipleSelect() ) cell.setSelected(false);
                            }

                            if ( currentCell.isMultipleValues() ) {
                                ToLog("count product: " + currentCell.getCountProduct() );
                                currentCell.setCountProduct( currentCell.getCountProduct() + 1 );
                                ToLog("count product after change: " + currentCell.getCountProduct() );
                            } else {
                                currentCell.setCountProduct(1);
                            }

                            currentCell.setSelected(true);
                        }

                        resetCellsOfSection ( currentCell.getParentSection() );
                    }
                });
            }

        }

        TextView tv_name_cell = (TextView) viewCell2.findViewById(R.id.tv_name_cell);
        if ( null != tv_name_cell ) {

            tv_name_cell.setTag(sectionCell);
            tv_name_cell.setText(sectionCell.getName());
            if (sectionCell.isSelected()) {
                tv_name_cell.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_name_cell.setTextColor(ColorManager.getColorCommonText());
            }

        }

        viewCell2.findViewById(R.id.spl1).setBackgroundColor(ColorManager.getColorSeparatorLine());

        TextView tv_description = (TextView) viewCell2.findViewById(R.id.tv_description);
        if ( null != tv_description ) {
            tv_description.setText(sectionCell.getDescription());
            if ( sectionCell.isSelected() ) {
                // A selected row has white text on the primary background. Otherwise the
                // description uses the disabled text colour.
                tv_description.setTextColor(getResources().getColor(R.color.colorWhiteFFF));
            } else {
                tv_description.setTextColor(ColorManager.getColorDisabledText());
            }
        }

        return viewCell2;
    }

    /**
     * Renders a priced row with a count badge and a clear button. The badge and the clear button
     * are shown only while the cell is selected.
     */
    private View getViewCellType3(LayoutInflater inflater, SectionCell sectionCell){
        View viewCell3;

        viewCell3 = inflater.inflate(R.layout.layout_cell_type_3, null);

        LinearLayout holder_row = (LinearLayout) viewCell3.findViewById(R.id.holder_row);
        if ( null != holder_row ){

            holder_row.setTag ( sectionCell );

            if ( sectionCell.isSelected() ){
                holder_row.setBackgroundColor(ColorManager.getColorPrimary());
            } else {
                holder_row.setBackgroundColor(ColorManager.getColorWhite());
            }

            if ( sectionCell.isClickableCell() ){
                holder_row.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SectionCell currentCell = (SectionCell)view.getTag();

                        if ( currentCell == null ) return;

                        if ( currentCell.isMultipleSelect() ) {
                            currentCell.setSelected(true);
                        } else {
                            // Unlike types 1 and 2, only other type-3 cells are cleared here.
                            // Single-select cells of other types in the same section keep their
                            // selection.
                            for (SectionCell cell : currentCell.getParentSection().getCellsListOfSection()) {
                                if ( cell.getTypeCell() == 3 ) {
                                    if ( !cell.isMultipleSelect() ) cell.setSelected(false);
                                }
                            }
                            currentCell.setSelected(true);
                        }

                        // Here the count changes for multi-select cells too. A multi-select,
                        // multi-value cell tapped with count 0 becomes selected with count 1, and
                        // the next tap makes the count 2.
                        if ( currentCell.isMultipleValues() ) {
                            ToLog("count product: " + currentCell.getCountProduct() );
                            currentCell.setCountProduct( currentCell.getCountProduct() + 1 );
                            ToLog("count product after change: " + currentCell.getCountProduct() );
                        } else {
                            currentCell.setCountProduct(1);
                        }

                        resetCellsOfSection ( currentCell.getParentSection() );
                    }
                });
            }

        }

        TextView tv_name_cell = (TextView) viewCell3.findViewById(R.id.tv_name_cell);
        if ( null != tv_name_cell ) {

            tv_name_cell.setTag(sectionCell);
            tv_name_cell.setText(sectionCell.getName());
            if (sectionCell.isSelected()) {
                tv_name_cell.setTextColor(ColorManager.getColorWhite());
            } else {
                tv_name_cell.setTextColor(ColorManager.getColorCommonText());
            }

        }

        TextView tv_clear_select = (TextView) viewCell3.findViewById(R.id.tv_clear_select);
        if ( null != tv_clear_select ) {
            tv_clear_select.setTag(sectionCell);
            tv_clear_select.setTextColor(ColorManager.getColorWhite());
            tv_clear_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SectionCell currentCell = (SectionCell) view.getTag();

                    if ( currentCell == null ) return;

                    // The clear button deselects the cell and sets its count to 0. The next tap on
                    // a multi-value cell therefore starts again from 1.
                    currentCell.setSelected(false);
                    currentCell.setCountProduct(0);

                    resetCellsOfSection ( currentCell.getParentSection() );
                }
            });
        }

        TextView tv_count_product = (TextView) viewCell3.findViewById(R.id.tv_count_product);
        if ( null != tv_count_product ) {
            tv_count_product.setTextColor(ColorManager.getColorPrimary());
            tv_count_product.setBackgroundResource(R.drawable.back_cirle_badge_small);
            GradientDrawable bgShapeCountProduct = (GradientDrawable)tv_count_product.getBackground();
            if (bgShapeCountProduct != null) bgShapeCountProduct.setColor(ColorManager.getColorWhite());
            // The count is shown as plain text, for example 3 as "3".
            tv_count_product.setText(sectionCell.getCountProduct()+"");
        }

        TextView tv_price_product = (TextView) viewCell3.findViewById(R.id.tv_price_product);
        if ( null != tv_price_product ) {
            tv_price_product.setTextColor(ColorManager.getColorWhite());
            tv_price_product.setText( sectionCell.getPriceText() );
        }

        LinearLayout container_info = (LinearLayout)viewCell3.findViewById(R.id.container_info);
        if ( null != container_info ) {
            // INVISIBLE rather than GONE keeps the badge's and the button's space, so the row does
            // not shift when the selection changes.
            if ( sectionCell.isSelected() ){
                tv_clear_select.setVisibility(View.VISIBLE);
                tv_count_product.setVisibility(View.VISIBLE);
            } else {
                tv_clear_select.setVisibility(View.INVISIBLE);
                tv_count_product.setVisibility(View.INVISIBLE);
            }
        }

        if ( sectionCell.isSelected() ) {
            tv_price_product.setTextColor(ColorManager.getColorWhite());
        } else {
            // An unselected price is shown in the disabled text colour, a selected one in white
            // over the primary background.
            tv_price_product.setTextColor(ColorManager.getColorDisabledText());
        }

        viewCell3.findViewById(R.id.spl1).setBackgroundColor(ColorManager.getColorSeparatorLine());

        return viewCell3;
    }

    /**
     * Renders a switch whose checked state mirrors the cell's selected flag.
     */
    private View getViewCellType4(LayoutInflater inflater, SectionCell sectionCell){
        View viewCell4;

        viewCell4 = inflater.inflate(R.layout.layout_cell_type_4, null);

        Switch switch_1 = (Switch)viewCell4.findViewById(R.id.switch_1);
        if ( null != switch_1 ) {
            switch_1.setTag( sectionCell );

            switch_1.setText(sectionCell.getName());
            ToLog("sectionCell.getName(): " + sectionCell.getName());

            // The state is applied before the listener is attached below, so setting it does not
            // fire onCheckedChanged. Otherwise every rebuild would re-run the selection logic and
            // call resetCellsOfSection again.
            switch_1.setChecked(sectionCell.isSelected());
            switch_1.setTextColor(ColorManager.getColorCommonText());
            ColorManager.setStatesListForSwitch(switch_1);

            switch_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SectionCell currentCell = (SectionCell)buttonView.getTag();

                    if ( currentCell == null ) return;

                    // A multi-select switch just mirrors its checked state into selected, and
                    // leaves the count as it is.
                    if ( currentCell.isMultipleSelect() ) {
                        currentCell.setSelected(isChecked);
                    } else {
                        Section parentSection = currentCell.getParentSection();
                        // Other cells are cleared only when the switch is turned on, and only
                        // other single-select type-4 cells. Turning a switch off leaves the other
                        // cells alone.
                        if ( isChecked ){
                            for ( SectionCell cell : parentSection.getCellsListOfSection() ){
                                if ( cell.getTypeCell() == 4 ){
                                    if ( !cell.isMultipleSelect() ) {
                                        ToLog("Снимаем выделение с cell: " + cell.getName());
                                        cell.setSelected(false);
                                    }
                                }
                            }
                        }

                        // The count is updated whether the switch was turned on or off. A multi-value
                        // cell goes up by one when turned on and back to 0 when turned off.
                        if ( currentCell.isMultipleValues() ) {
                            ToLog("count product: " + currentCell.getCountProduct() );
                            currentCell.setCountProduct( isChecked ? currentCell.getCountProduct() + 1 : 0 );
                            ToLog("count product after change: " + currentCell.getCountProduct() );
                        } else {
                            // A cell that is not multi-value keeps a count of 1 even when switched
                            // off. Only its selected flag goes false.
                            currentCell.setCountProduct(1);
                        }

                        // Selection is set last, because the loop above also clears this cell when
                        // it is single-select.
                        currentCell.setSelected(isChecked);
                    }

                    // The rebuild replaces this Switch with a new instance built from the updated
                    // model.
                    resetCellsOfSection ( currentCell.getParentSection() );
                }
            });
        }

        viewCell4.findViewById(R.id.spl1).setBackgroundColor(ColorManager.getColorSeparatorLine());

        return viewCell4;

    }

    /**
     * Reuses the type-2 layout as a caption: the name line is hidden and the cell's name is shown
     * in the description line, in grey at 12sp. The cell gets no tag and no listener, so it cannot
     * be selected.
     */
    private View getViewCellType5(LayoutInflater inflater, SectionCell sectionCell){
        View viewCell5;

        viewCell5 = inflater.inflate(R.layout.layout_cell_type_2, null);

        TextView tv_name_cell = (TextView) viewCell5.findViewById(R.id.tv_name_cell);
        if ( null != tv_name_cell ) {
            tv_name_cell.setVisibility(View.GONE);
        }

        TextView tv_description = (TextView) viewCell5.findViewById(R.id.tv_description);
        if ( null != tv_description ) {
            tv_description.setText(sectionCell.getName());
            tv_description.setTextColor(ColorManager.getColorDisabledText());
            tv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
        }

        viewCell5.findViewById(R.id.spl1).setBackgroundColor(ColorManager.getColorSeparatorLine());

        return viewCell5;
    }

    /**
     * Redraws one section's cells from the model after a change, then refreshes the total and the
     * basket button. It needs the fragment's view to exist, because getView() is dereferenced.
     */
    private void resetCellsOfSection( Section section ){
        ToLog("begin resetCellsOfSection");

        LinearLayout container_cells_section = (LinearLayout)getView().findViewWithTag("section_" + section.getId() );

        if ( null != container_cells_section ){

            // The views are rebuilt rather than patched, because any cell's selection, count or
            // colours may have changed.
            container_cells_section.removeAllViews();

            for (SectionCell cell : section.getCellsListOfSection()) {
                container_cells_section.addView(
                        getViewCellOfSection(
                                getActivity().getLayoutInflater(), cell )
                );
            }

        }

        updateTotalSum();
        updateBtnCreate();
    }

    private void updateBtnCreate(){
        // true is passed so the check stays silent. Only a call with false shows the dialog naming
        // the failing section.
        boolean isEnable = checkConstructorForCreate(true);
        int colorPrimary = ColorManager.getColorPrimary();
        int colorDisabledText = ColorManager.getColorDisabledText();
        // This is the shape background set in initObjects. Recolouring it changes the button's
        // look without replacing the drawable.
        GradientDrawable bgShape = (GradientDrawable)btn_into_basket.getBackground();

        if ( isEnable ) {
            if (bgShape != null) bgShape.setColor(colorPrimary);
            tv_total_price.setTextColor(colorPrimary);
            // A new listener replaces the previous one on each call. A click goes through only
            // when the activity implements IBasket.
            btn_into_basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if ( currentActivity instanceof IBasket ) {

                        // The basket receives the object CopyManager returns for the current
                        // model, not mConstructorItem itself. That object is then given its own
                        // temporary id.
                        ConstructorItem cloneConstructor = CopyManager.getCopyConstructorItem(mConstructorItem);
                        Random mRandom = new Random();

                        // nextInt(9999999) gives a value from 0 to 9999998. Each id is drawn
                        // independently, so two basket items can receive the same one.
                        cloneConstructor.setTempIdProduct( mRandom.nextInt(9999999) );

                        ((IBasket) currentActivity).addConstructorProduct(cloneConstructor);

                        // Records an analytics event named after the added item.
                        MainApp.metricaEvent(
                                "Добавлен товар в корзину",
                                cloneConstructor.getName()
                        );
                    }
                }
            });
        } else {
            if (bgShape != null) bgShape.setColor(colorDisabledText);
            tv_total_price.setTextColor(colorPrimary);
            // With the listener removed, taps on the disabled button do nothing. The total price
            // keeps the primary colour in both states.
            btn_into_basket.setOnClickListener( null );
        }

    }

    public void updateTotalSum (){
        // The displayed total is whatever text the model builds, so it shows the counts and
        // selections as they currently stand.
        tv_total_price.setText ( mConstructorItem.getTextTotalPriceConstructor() );
    }

    /**
     * Returns false as soon as a required section has no selected cell. With isFullCheck false, it
     * also shows a dialog naming that section. Sections that are not required are never checked.
     */
    private boolean checkConstructorForCreate(boolean isFullCheck){
        boolean mCheck = true;

        for ( Section section : mConstructorItem.getSectionsList() ){

            if ( section.isRequired() ) {

                int counter = 0;

                for ( SectionCell cell : section.getCellsListOfSection() ){
                    if ( cell.isSelected() ) {
                        // counter becomes 1 once any cell is selected, and the OR with 0 leaves it
                        // unchanged. For cells [unselected, selected] it ends at 1 and the section
                        // passes. A required section with no cells ends at 0 and fails.
                        counter |= 1;
                    } else {
                        counter |= 0;
                    }
                }

                if ( counter == 0 ) {
                    if ( !isFullCheck ) {
                        MessageManager.ShowErrorDialog(getContext(), "В разделе \"" + section.getName() + "\" нет выбранного пункта.");
                    }
                    return false;
                }

            }
        }

        // mCheck is never changed, so reaching this line means every required section has at least
        // one selected cell.
        return mCheck;
    }

}
