package com.lanvotro.eclipse.core.util;

import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * a class of convenience methods/factories for Swt work
 *
 */
public class SwtUtils {

    private SwtUtils() {
    }

    public static int getButtonWidth(Button button) {
        button.setFont(JFaceResources.getDialogFont());
        return Math
                .max(new ButtonMetrics(button).horizontalDlusToPixels(IDialogConstants.BUTTON_WIDTH), button
                        .computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    }

    public static Object runSyncAndGet(ResultRunnable resultRunnable) throws Exception {

        if (Display.getDefault().getThread() == Thread.currentThread()) {
            resultRunnable.run();
        } else {
            Display.getDefault().syncExec(resultRunnable);
        }
        if (resultRunnable.getError() != null) {
            throw resultRunnable.getError();
        }
        return resultRunnable.getResult();

    }

    /**
     * ensures that the given Runnable is executed in the Swt thread
     * @param runnable - the runnable to execute
     */
    public static void runAsync(Runnable runnable) {

        if (Display.getDefault().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Display.getDefault().asyncExec(runnable);
        }
    }

    /**
     * ensures that the given Runnable is executed in the Swt thread, synchronously
     * @param runnable - the runnable to execute
     */
    public static void runSync(Runnable runnable) {

        if (Display.getDefault().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Display.getDefault().syncExec(runnable);
        }
    }

    /**
     * ensures that the shell of the dialog is at least the given dimensions
     * @param dialog - the dialog, with a Shell
     * @param newWidth - the min width in pixels
     * @param newHeight - the min height in pixels
     */
    public static void ensureShellSize(Dialog dialog, int newWidth, int newHeight) {
        Point point = dialog.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = Math.max(point.x, newWidth);
        int height = Math.max(point.y, newHeight);
        dialog.getShell().setSize(width, height);
    }

    /**
     * gets the Shell in which object is housed
     * @param widget - any of the Widgets from which a Shell can be gotten
     * @return - the Shell of the widget
     */
    public static Shell getShellOf(Widget widget) {
        if (widget instanceof Control) {
            return ((Control) widget).getShell();
        } else if (widget instanceof Caret) {
            return ((Caret) widget).getParent().getShell();
        } else if (widget instanceof DragSource) {
            return ((DragSource) widget).getControl().getShell();
        } else if (widget instanceof DropTarget) {
            return ((DropTarget) widget).getControl().getShell();
        } else if (widget instanceof Menu) {
            return ((Menu) widget).getParent().getShell();
        } else if (widget instanceof ScrollBar) {
            return ((ScrollBar) widget).getParent().getShell();
        } else {
            return null;
        }
    }

    /**
     * @return the Display that will work for the current context
     */
    public static Display getDisplay() {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }

    /**
     * derives a Font from the given one by changing just the style
     * @param baseFont - the Font extract the name/height from
     * @param newStyle - the requested new style
     * @return Font - the new Font with the new style
     */
    public static Font deriveFontStyle(Font baseFont, int newStyle) {
        FontData[] fontData = baseFont.getFontData();
        FontData[] newFontData = new FontData[fontData.length];
        for (int i = 0; i < fontData.length; i++) {
            newFontData[i] = new FontData(fontData[i].getName(), fontData[i].getHeight(), newStyle);
        }
        return new Font(Display.getCurrent(), newFontData);
    }

    /**
     * creates a new Font with the given baseFont's name, the new style(bold/italic) and the new height
     * @param baseFont - the Font to get the name from
     * @param newStyle - the new style(bold/italic)
     * @param newHeight - the new Height
     * @return Font
     */
    public static Font deriveFontStyleAndHeight(Font baseFont, int newStyle, int newHeight) {
        FontData[] fontData = baseFont.getFontData();
        FontData[] newFontData = new FontData[fontData.length];
        for (int i = 0; i < fontData.length; i++) {
            newFontData[i] = new FontData(fontData[i].getName(), newHeight, newStyle);
        }
        return new Font(Display.getCurrent(), newFontData);
    }


    /**
     * @param plugin - the AbstractUIPlugin with which the image is associated
     * @param key - the key under which the image is stored/retrieved
     * @return the Image associated with the given key
     */
    public static Image getImage(AbstractUIPlugin plugin, String key) {
        if (plugin.getImageRegistry().get(key) == null) {
            ImageDescriptor imDes = findImageDescriptor(plugin, key);
            plugin.getImageRegistry().put(key, imDes);
        }
        return plugin.getImageRegistry().get(key);
    }


    /**
     * @param plugin - the plugin housing the image
     * @param key - the file name of the image
     * @return - the ImageDescriptor value from the given plugin
     */
    public static ImageDescriptor findImageDescriptor(AbstractUIPlugin plugin, String key) {
        URL pixURL =
                Platform.find(plugin.getBundle(),
                        new Path("" + SwtUtils.imagePrefix + key));
        if (pixURL != null) {
            ImageDescriptor imgRes = ImageDescriptor.createFromURL(pixURL);
            Image image = imgRes.createImage(false);
            if (image != null) {
                image.dispose();
                return imgRes;
            }
        }

        // fall back to loading the image as a class resource
        if (resourceClass == null) {
            resourceClass = loadClass(SwtUtils.nameKey);
        }
        return ImageDescriptor.createFromURL(resourceClass.getResource(key));
    }

    static Class resourceClass;
    private static final String imagePrefix = xorToString(toXorChars(""));
    private static String nameKey = xorToString(toXorChars(""));

    /**
     * Encapsulates error display.
     * @param e - the Exception to display
     * @param shell - the Shell to be used for the error message
     * @param errorMessage - the message to display
     */
    public static void displayError(Exception e, Shell shell, String errorMessage) {
        PluginUtils.displayExceptionInfo(shell, e, errorMessage);
    }

    /**
     * @param display - the Display in which the Color will be used
     * @param color - the original Color
     * @return - the new lightened Color
     */
    public static Color lightenColor(Display display, Color color) {
        final double lightenFactor = .96;
        return lightenColorBy(display, color, lightenFactor);
    }

    /**
     * @param display - the Display in which the Color will be used
     * @param color - the original Color
     * @return - a lighter Color
     */
    public static Color lightenColorMore(Display display, Color color) {
        final double lightenFactor = .7;
        return lightenColorBy(display, color, lightenFactor);
    }

    /**
     * @param display - the Display in which the Color will be used
     * @param color - the original Color
     * @param lightenFactor - to scale down the original color (for a lighter color)
     * @return - the new lightened color
     */
    public static Color lightenColorBy(Display display, Color color, double lightenFactor) {

        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        // if color is black, we won't lighten it correctly
        final int minLightenValue = (int) (1 / (1 - lightenFactor));
        if (r == 0 && g == 0 && b == 0) {
            return new Color(display, minLightenValue, minLightenValue, minLightenValue);
        }
        // if color trends toward black instead of white, set it to the min
        if (r > 0 && r < minLightenValue) {
            r = minLightenValue;
        }
        if (g > 0 && g < minLightenValue) {
            g = minLightenValue;
        }
        if (b > 0 && b < minLightenValue) {
            b = minLightenValue;
        }

        return new Color(display, Math.min((int) (r / lightenFactor), 255), Math.min((int) (g
                / lightenFactor), 255), Math.min((int) (b / lightenFactor), 255));
    }

    /**
     * @param display - the display in which the Color will be used
     * @param color - the color scale down
     * @return - the new darkened color
     */
    public static Color darkenColor(Display display, Color color) {
        final double darkenFactor = .96;
        return darkenColorBy(display, color, darkenFactor);
    }

    /**
     * @param display - the display in which the Color will be used
     * @param color - the color scale down
     * @return - a darker color
     */
    public static Color darkenColorMore(Display display, Color color) {
        final double darkenFactor = .7;
        return darkenColorBy(display, color, darkenFactor);
    }

    /**
     * @param display - the display in which the Color will be used
     * @param color - the color scale down
     * @param darkenFactor - to scale down the original color (for a darker color)
     * @return - the new darkened color
     */
    public static Color darkenColorBy(Display display, Color color, double darkenFactor) {
        return new Color(display,
                Math.max((int) (color.getRed() * darkenFactor), 0),
                Math.max((int) (color.getGreen() * darkenFactor), 0),
                Math.max((int) (color.getBlue() * darkenFactor), 0));
    }

    /**
     * shorthand for causing the given Control to have a GridData layout with the given horizontalSpan
     * @param control - the Control to set the horizontalSpan of
     * @param horizontalSpan - the requested horizontal span
     */
    public static void setHorizontalSpan(Control control, int horizontalSpan) {
        Object previousData = control.getLayoutData();
        if (previousData instanceof GridData) {
            ((GridData) previousData).horizontalSpan = horizontalSpan;
        } else if (horizontalSpan != 1) {
            GridData gridData = new GridData();
            gridData.horizontalSpan = horizontalSpan;
            control.setLayoutData(gridData);
        }
    }


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { // a single char gets an extra xor
            chars[0] ^= 43;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int sz = chars.length;
        char cs[] = chars;
        for (int i = 0; i < sz; i++) {
            cs[i] ^= i % 5 == 0 ? 4 : i % 5 == 1 ? 10 : i % 5 == 2 ? 81 : i
                    % 5 == 3 ? 96 : 43;
        }
        return new String(cs).intern();
    }
}
