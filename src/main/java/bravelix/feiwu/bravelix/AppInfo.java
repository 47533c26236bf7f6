/*
 * One app list row: its icon, label, package name, and whether it stays out of the exclude list.
 */
package bravelix.feiwu.bravelix;

import android.graphics.drawable.Drawable;

public class AppInfo
{
    public Drawable appIcon;
    public String strAppName;
    public String strPackageName;
    public boolean isSelected;
}
