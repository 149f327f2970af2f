/*
 * Deep-copies a constructor item tree. getCopyConstructorItem copies the item's fields and hands
 * its section list to copyListSections, which copies each Section through getCopySection. That in
 * turn copies its cells through copyListSectionCells and getCopySectionCell. Every list in the
 * result is a new ArrayList, so adding, removing or reordering entries in the copy leaves the
 * original untouched.
 */
package ru.dalnedor.otf.core;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.Section;
import ru.dalnedor.otf.core.Classes.SectionCell;

public class CopyManager {

    public static ConstructorItem getCopyConstructorItem(ConstructorItem constructorItem) {
        ConstructorItem out = new ConstructorItem();

        out.setId(constructorItem.getId());
        out.setTempIdProduct(constructorItem.getTempIdProduct());
        out.setName(constructorItem.getName());
        out.setImgUrl(constructorItem.getImgUrl());
        out.setIndexSectionForName(constructorItem.getIndexSectionForName());
        out.setTextStart(constructorItem.getTextStart());
        out.setTextEnd(constructorItem.getTextEnd());
        // A null section list makes copyListSections throw NullPointerException at size(); an
        // empty list gives an empty copy.
        out.setSectionsList(copyListSections(constructorItem.getSectionsList()));

        return out;
    }

    public static List<Section> copyListSections(List<Section> sectionList) {
        List<Section> tempList = new ArrayList<>();

        // Keeps the original order: entry i of the copy is the copy of entry i of the source.
        for (int i = 0; i < sectionList.size(); i++) {
            tempList.add(getCopySection(sectionList.get(i)));
        }

        return tempList;
    }

    /**
     * Copies a Section here. Its cells are copied by getCopySectionCell below, through
     * copyListSectionCells.
     */
    public static Section getCopySection(Section constructorSelectorSection) {
        Section out = new Section();

        out.setId(constructorSelectorSection.getId());
        out.setName(constructorSelectorSection.getName());
        out.setRequired(constructorSelectorSection.isRequired());
        out.setExpanded(constructorSelectorSection.isExpanded());
        out.setCellsListOfSection(copyListSectionCells(constructorSelectorSection.getCellsListOfSection()));

        return out;
    }

    public static List<SectionCell> copyListSectionCells(List<SectionCell> sectionCellList) {
        List<SectionCell> tempList = new ArrayList<>();

        // As with sections, a null cell list throws at size() and an empty one yields an empty
        // list.
        for (int i = 0; i < sectionCellList.size(); i++) {
            tempList.add(getCopySectionCell(sectionCellList.get(i)));
        }

        return tempList;
    }

    public static SectionCell getCopySectionCell(SectionCell sectionCell) {

        SectionCell out = new SectionCell();

        out.setId(sectionCell.getId());
        out.setName(sectionCell.getName());
        out.setCountProduct(sectionCell.getCountProduct());
        out.setPriceText(sectionCell.getPriceText());
        out.setPrice(sectionCell.getPrice());
        out.setMultipleValues(sectionCell.isMultipleValues());
        out.setClickableCell(sectionCell.isClickableCell());
        out.setDescription(sectionCell.getDescription());
        out.setMultipleSelect(sectionCell.isMultipleSelect());
        // The selection state is carried over too, so a copy starts with the same cells selected
        // as its source.
        out.setSelected(sectionCell.isSelected());
        out.setTypeCell(sectionCell.getTypeCell());

        return out;
    }
}
