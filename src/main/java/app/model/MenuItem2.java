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

}
