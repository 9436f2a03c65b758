/*
 * Groups a user's identity fields with a TotalCount, all stored as Strings and assigned through
 * setters from the constructor.
 */
package Model;

/**
 * Unlike the other model classes, it does not implement Serializable, so it cannot go where a
 * Serializable is required.
 */
public class UnseenMessages {
    private String IDUser, Username, TotalCount, ProfileImage, Spol;

    public UnseenMessages(String IDUser, String Username, String TotalCount, String ProfileImage, String Spol) {
        setIDUser(IDUser);
        setUsername(Username);
        setTotalCount(TotalCount);
        setProfileImage(ProfileImage);
        setSpol(Spol);
    }

    public String getIDUser() {
        return IDUser;
    }

    public String getUsername() {return Username;}

    /**
     * TotalCount is text, so any numeric use needs parsing, and a non-numeric value would fail at
     * that point.
     */
    public String getTotalCount() {
        return TotalCount;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public String getSpol() {return Spol;}

    public void setIDUser(String IDUser) {this.IDUser = IDUser;}

    public void setUsername(String Username) {this.Username = Username;}

    public void setTotalCount(String TotalCount) {this.TotalCount = TotalCount;}

    public void setProfileImage(String ProfileImage) {this.ProfileImage = ProfileImage;}

    public void setSpol(String Spol) {this.Spol = Spol;}
}
