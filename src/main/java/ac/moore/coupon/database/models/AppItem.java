package ac.moore.coupon.database.models;

/**
 * An app of the "apps" table; the remote database's "apps" node maps onto its fields by name.
 */
public class AppItem
{
    private String name;
    private String image;
    private String url;

    // The remote database maps each child onto a new instance, which needs this constructor.
    public AppItem()
    {
    }

    /**
     * Builds an item from a row of the apps table, or from sample data in the tests.
     */
    public AppItem(String name, String image, String url)
    {
        this.name = name;
        this.image = image;
        this.url = url;
    }

    public String getName()
    {
        return name;
    }

    public String getImage()
    {
        return image;
    }

    public String getUrl()
    {
        return url;
    }
}
