package app.model;

/**
 * Plain holder for a menu entry. Name, value and label start as empty strings, and enabled starts
 * as false.
 */
public class MenuItem2
{
    public String ItemName = "";
    public String ItemValue = "";
    public String ItemLabel = "";
    public boolean ItemEnabled;

    public MenuItem2()
    {
    }

    public String getValue() { return this.ItemValue; }

    public String getLabel() { return this.ItemLabel; }

    public String getName() { return this.ItemName; }

    public boolean getEnabled() { return ItemEnabled; }

    public void setValue(String value) { this.ItemValue = value; }

    public void clear(String label) { }

    public void setLabel(String label) { this.ItemLabel = label; }

    public void setEnabled(boolean enable)
    {
        this.ItemEnabled = enable;
    }

    public void setName(String name) { this.ItemName = name; }

    // The grid and section menus show the name as title, the label as subtitle and the value as
    // the icon's drawable id; an enabled item is a section header.
    public String getTitle() { return this.ItemName; }

    public String getSubtitle() { return this.ItemLabel; }

    public String getIcon() { return this.ItemValue; }

    public boolean isSection() { return this.ItemEnabled; }

    public void setTitle(String title) { this.ItemName = title; }

    public void setDescription(String description) { this.ItemLabel = description; }

    public void setIcon(String icon) { this.ItemValue = icon; }

    // The position in the menu is the id, so nothing is kept.
    public void setId(String id) { }

}
