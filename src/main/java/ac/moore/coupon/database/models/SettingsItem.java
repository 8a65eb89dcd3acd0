package ac.moore.coupon.database.models;

/**
 * One child of the remote database's "settings" node, stored as a preference under its name.
 */
public class SettingsItem
{
    /**
     * The value is kept as text: the tests store click_count as the string "2".
     */
    private String name;
    private String value;

    // The remote database maps each child onto a new instance, which needs this constructor.
    public SettingsItem()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
