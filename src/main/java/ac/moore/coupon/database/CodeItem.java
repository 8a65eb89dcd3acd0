/*
 * Holds one coupon row (id, name, url and date) and turns it into a Parcel and back. The Parcel
 * constructor and writeToParcel must agree on the order long, string, string, long. CREATOR is the
 * field through which the platform rebuilds instances from a Parcel.
 */
package ac.moore.coupon.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved coupon of the "codes" table. It is Parcelable so that DialogCode can carry it in its
 * arguments Bundle.
 */
public class CodeItem implements Parcelable
{
    private long id;
    private String name;
    private String url;
    private long date;

    /**
     * Leaves id and date at 0 and the strings null; callers fill the name and url through the
     * setters, and createCode reads only those two.
     */
    public CodeItem()
    {
    }

    public CodeItem(long id, String name, String url, long date)
    {
        this.id = id;
        this.name = name;
        this.url = url;
        this.date = date;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; if one side changes alone, every
     * later value shifts, so the name would be read as the url.
     */
    private CodeItem(Parcel in)
    {
        this(in.readLong(), in.readString(), in.readString(), in.readLong());
    }

    public static final Creator<CodeItem> CREATOR = new Creator<CodeItem>()
    {
        @Override
        public CodeItem createFromParcel(Parcel in)
        {
            return new CodeItem(in);
        }

        @Override
        public CodeItem[] newArray(int size)
        {
            return new CodeItem[size];
        }
    };

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public int describeContents()
    {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    /**
     * The fields are written in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(date);
    }
}
