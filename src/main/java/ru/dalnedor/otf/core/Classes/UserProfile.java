/*
 * User profile that Android can pass between components as a Parcelable. It holds ids, name parts,
 * contacts, credentials, a token, an address and two URLs. writeToParcel and the Parcel
 * constructor write and read the fields in the same fixed order, and CREATOR uses that constructor
 * to rebuild the object. The helper methods derive values without changing the stored fields:
 * getShortPhone keeps only the digits of the phone, and getLogin takes the local part of the
 * email.
 */
package ru.dalnedor.otf.core.Classes;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfile implements Parcelable {

    public static final String ID = "id_user";
    public static final String MAIL = "mail";
    public static final String NAME = "name";
    public static final String SURNAME = "surname";
    public static final String PATRONYMIC = "patronymic";
    public static final String PHONE = "phone";
    public static final String LOGIN = "login";
    public static final String TOKEN = "token";
    public static final String URL_SITE = "url_site";
    public static final String URL_PHOTO = "url_photo";
    public static final String ADDRESS = "address";
    public static final String ID_CITY = "id_city";

    public int Id;

    public int idCity;
    private String address;
    private String url_photo;
    private String url_site;

    public String BirthdayDateDescription;
    public String Surname;
    public String Name;
    public String Patronymic;
    public String Email;
    public String Phone;
    public String Password;
    public String Login;
    public String Token;

    public int getIdCity() {
        return idCity;
    }

    public void setIdCity(int idCity) {
        this.idCity = idCity;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }

    public String getUrl_site() {
        return url_site;
    }

    public void setUrl_site(String url_site) {
        this.url_site = url_site;
    }

    /**
     * Strips every non-digit and, if more than ten digits remain, drops only the first one. For
     * example, "+1 (234) 567-89-01" gives "12345678901", which has 11 digits, so the result is
     * "2345678901". A result of ten digits or fewer is returned unchanged.
     */
    public String getShortPhone(){
        String shortPhone = this.Phone.replaceAll("\\D+","");
        if (shortPhone.length() > 10){
            shortPhone = shortPhone.substring(1,shortPhone.length());
        }
        return shortPhone;
    }

    /**
     * Ids start at -1 and most strings start empty, but address and the two URLs stay null until
     * they are set.
     */
    public UserProfile(){
        this.idCity = -1;
        this.Id = -1;
        this.Token = "";
        this.Login = "";
        this.Password = "";
        this.Phone = "";
        this.Email = "";
        this.Patronymic = "";
        this.Name = "";
        this.Surname = "";
        this.BirthdayDateDescription = "";
    }

    /**
     * Derived from Email rather than the Login field: "name@host" gives "name". An email without
     * "@" or a null email gives an empty string, and the stored Login is not read here.
     */
    public String getLogin(){
        String result = "";
        if (this.Email != null){
            if (this.Email.indexOf("@") != -1){
                result = this.Email.substring(0, this.Email.indexOf("@"));
            }
        }
        else
        {
            return "";
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The order of writes is a contract with the Parcel constructor, which reads fields back
        // by position. Reordering, adding or removing a write here without the same change there
        // shifts every later value.
        parcel.writeString(this.BirthdayDateDescription);
        parcel.writeString(this.Surname);
        parcel.writeString(this.Name);
        parcel.writeString(this.Patronymic);
        parcel.writeString(this.Email);
        parcel.writeString(this.Login);
        parcel.writeString(this.Phone);
        parcel.writeString(this.Password);
        parcel.writeInt(this.Id);
        parcel.writeString(this.Token);
        parcel.writeString(this.getAddress());
        parcel.writeString(this.getUrl_photo());
        parcel.writeString(this.getUrl_site());
        parcel.writeInt(this.getIdCity());
    }

    /**
     * Reads in exactly the order writeToParcel writes: eight strings, the id, the token, address,
     * the two URLs, then the city id.
     */
    public UserProfile(Parcel in){
        this.BirthdayDateDescription = in.readString();
        this.Surname = in.readString();
        this.Name = in.readString();
        this.Patronymic = in.readString();
        this.Email = in.readString();
        this.Login = in.readString();
        this.Phone = in.readString();
        this.Password = in.readString();
        this.Id = in.readInt();
        this.Token = in.readString();
        this.setAddress(in.readString());
        this.setUrl_photo(in.readString());
        this.setUrl_site(in.readString());
        this.setIdCity(in.readInt());
    }

    /**
     * Android calls this to rebuild profiles from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {

        @Override
        public UserProfile createFromParcel(Parcel parcel) {
            return new UserProfile(parcel);
        }

        @Override
        public UserProfile[] newArray(int i) {
            return new UserProfile[i];
        }
    };

    @Override
    public String toString() {
        return "UserProfile{" +
                "Id=" + Id +
                ", idCity=" + idCity +
                ", address='" + address + '\'' +
                ", url_photo='" + url_photo + '\'' +
                ", url_site='" + url_site + '\'' +
                ", BirthdayDateDescription='" + BirthdayDateDescription + '\'' +
                ", Surname='" + Surname + '\'' +
                ", Name='" + Name + '\'' +
                ", Patronymic='" + Patronymic + '\'' +
                ", Email='" + Email + '\'' +
                ", Phone='" + Phone + '\'' +
                ", Password='" + Password + '\'' +
                ", Login='" + Login + '\'' +
                ", Token='" + Token + '\'' +
                '}';
    }
}
