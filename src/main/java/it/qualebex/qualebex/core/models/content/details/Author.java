/*
 * Builds the author shown for an article from its JSON data, preferring a "user" object, else an
 * "author" object whose title matches the "Autore" attribute, else the attribute text or
 * "Redazione" with a network avatar as the picture. Only name, picture URL and magazine URL travel
 * through a Parcel, and writeToParcel and the Parcel constructor handle them in the same order.
 */
package it.qualebex.qualebex.core.models.content.details;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Author implements Parcelable {
    /*
        Static variables
    */

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    public static final String TODAY_MAGAZINE_URL = "https://media.example/~shared/images/v2015/avatars/network-hub.png";

    /**
     * The lowercasing runs once, when the class loads, so the constant is fixed for the life of
     * the process.
     */
    public static final String MAGAZINE_URL = "https://media.example/~shared/images/v2015/avatars/" +
                                              "network-" + "SampleHub".toLowerCase() + ".png";

    /*
        Member variables
    */

    public String id;
    public final String name;
    public final String pictureUrl;
    public String magazineUrl;
    public String authorUrl;

    /*
        Constructor
    */

    public Author(String domain, JSONObject articleData, Attributes attributes) {
        // The avatar is chosen by whether the domain contains the hub address. It is the picture
        // whenever no author picture is used, and it becomes magazineUrl only in the
        // matching-author branch.
        String magazineUrl = domain.contains("https://www.hub.example") ? TODAY_MAGAZINE_URL : MAGAZINE_URL;

        // When a "user" object is present it wins outright: the "author" object and the "Autore"
        // attribute are ignored, and magazineUrl stays null.
        if (articleData.optJSONObject("user") != null) {
            JSONObject user = articleData.optJSONObject("user");

            id = user.optString("id", "");
            name = user.optString("title", "");
            pictureUrl = user.optString("image", "");
            authorUrl = user.optString("uri", "");

        } else {
            String writer = "";

            // writer stays "" when the attribute is absent, which later selects the "Redazione"
            // fallback.
            if (attributes.hasName("Autore")) {
                writer = attributes.getStringByName("Autore");
            }

            if (articleData.optJSONObject("author") != null) {
                JSONObject author = articleData.optJSONObject("author");

                // The titles are compared after lowercasing both sides. An empty writer matches
                // only an author whose title is empty or missing; for example, no attribute and no
                // title gives name "".
                if (author.optString("title", "").toLowerCase().equals(writer.toLowerCase())) {
                    name = author.optString("title", "");
                    pictureUrl = author.optString("image", "");
                    this.magazineUrl = magazineUrl;
                    authorUrl = author.optString("uri", "");

                } else {
                    // On a mismatch, the attribute wins over the JSON author, and authorUrl and
                    // magazineUrl stay null.
                    name = writer.isEmpty() ? "Redazione" : writer;
                    pictureUrl = magazineUrl;
                }
            } else {
                name = writer.isEmpty() ? "Redazione" : writer;
                pictureUrl = magazineUrl;
            }
        }
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them. id and authorUrl are not in
     * the parcel, so they are null after unparcelling.
     */
    public Author(Parcel in) {
        name = in.readString();
        pictureUrl = in.readString();
        magazineUrl = in.readString();
    }

    /*
        Common methods
    */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeString(magazineUrl);
    }

    /*
        Public methods
    */

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getId() {
        return id;
    }

    public String getMagazineUrl() {
        return magazineUrl;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
