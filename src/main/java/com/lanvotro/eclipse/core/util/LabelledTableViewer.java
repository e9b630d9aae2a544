/*
 * Overrides TableViewer's item refresh so every column of a TableItem gets its text and image and,
 * when the label provider also offers them, its colors and font. An ITableLabelProvider supplies
 * every column; an ILabelProvider or IViewerLabelProvider fills column 0 only, and the remaining
 * columns get empty text and no image.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A TableViewer that, besides text and images, applies per-column colors
 * and fonts when the label provider supplies them.
 */
public class LabelledTableViewer extends TableViewer
{
    /**
     * Creates a table viewer
     * @param parent
     */
    public LabelledTableViewer(Composite parent)
    {
       super(parent);
    }
    
    /**
     * Wraps an existing Table instead of creating one.
     */
    public LabelledTableViewer(Table table)
    {
        super(table);
    }
    
    /**
     * Create a TableViewer with the given composite parent and style
     * @param parent
     * @param style
     */
    public LabelledTableViewer(Composite parent, int style)
    {
       super(parent, style);
    }
    
    protected void doUpdateItem(Widget widget, Object element,
            boolean fullMap)
    {
        // Widgets that are not TableItems are ignored.
        if (widget instanceof TableItem) 
        {
            TableItem item = (TableItem) widget;

            // fullMap chooses how the element is linked to the item: associate in one call, or
            // setData followed by mapElement.
            if (fullMap) 
            {
                associate(element, item);
            }
            else 
            {
                item.setData(element);
                mapElement(element, item);
            }
            
           IBaseLabelProvider prov = getLabelProvider();
           ITableLabelProvider tprov = null;
           ILabelProvider lprov = null;
           if (prov instanceof ITableLabelProvider)
              tprov = (ITableLabelProvider) prov;
           else
           {
              // Any provider that is not a table provider is treated as an ILabelProvider; a
              // provider of another type makes this cast throw.
              lprov = (ILabelProvider)prov;
           }
           
           Table t = getTable();
           int columns = t.getColumnCount();
           // The loop always runs at least once. With 3 columns k takes 0, 1 and 2; with no
           // TableColumns k is 0 only, so column 0 is still filled.
           for (int k = 0; k < columns || k == 0; k++)
           {
              String text = ""; //$NON-NLS-1$
              Image image = null;
              if (tprov != null)
              {
                 text = tprov.getColumnText(element, k);
                 image = tprov.getColumnImage(element, k);
              }
              else if (k == 0)
              {
                 if (lprov instanceof IViewerLabelProvider)
                 {
                    IViewerLabelProvider vprov = (IViewerLabelProvider)lprov;
                    // The label is seeded with the item's current text and image, so updateLabel
                    // keeps them unless it changes them.
                    ViewerLabel label = new ViewerLabel(item.getText(), item
                          .getImage());
                    vprov.updateLabel(label, element);
                    text = label.getText();
                    image = label.getImage();
                 }
                 else
                 {
                    text = lprov.getText(element);
                    image = lprov.getImage(element);
                 }
              }
              
              item.setText(k, text);
              
              // Images are compared by reference, so the image is only reset when a different
              // Image object comes back.
              if (item.getImage(k) != image)
                 item.setImage(k, image);

              // Per-column colors and fonts are applied whenever the provider also implements
              // these interfaces, including any null values it returns.
              if (prov instanceof ColorProvider)
              {
                 ColorProvider cprov = (ColorProvider)prov;
                 item.setForeground(k, cprov.getForeground(element, k));
                 item.setBackground(k, cprov.getBackground(element, k));
              }
              
              if (prov instanceof FontProvider)
              {
                 FontProvider fprov = (FontProvider)prov;
                 item.setFont(k, fprov.getFont(element, k));
              }
           }           
        }
    }
}
