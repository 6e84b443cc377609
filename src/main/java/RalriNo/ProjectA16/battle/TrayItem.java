package RalriNo.ProjectA16.battle;

/**
 * TrayItem定义: one tower offered in the build tray, kept in trayItems.
 */
public final class TrayItem {
    public int towerType;
    public int price;
    public int x;
    public int y;
}
