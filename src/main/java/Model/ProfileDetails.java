/*
 * Carries one profile as nine String fields, each filled by its setter from the constructor.
 * Because the class is Serializable and no field is transient, every field is written when the
 * object is serialized.
 */
package Model;

import java.io.Serializable;

public class ProfileDetails implements Serializable {
    private String  ID, IDUser, Username, AboutMe, ProfileImage, Spol, SpolNaziv, HexColor, NicknameHexColor;

    /**
     * Arguments map one-to-one onto fields in declaration order. ID and IDUser are separate values
     * of the same type, so a swapped pair compiles and is stored without complaint.
     */
    public ProfileDetails(String ID, String IDUser, String Username, String AboutMe, String ProfileImage,  String Spol, String SpolNaziv, String HexColor, String NicknameHexColor) {
        setId(ID);
        setIDUser(IDUser);
        setUsername(Username);
        setAboutMe(AboutMe);
        setProfileImage(ProfileImage);
        setSpol(Spol);
        setSpolNaziv(SpolNaziv);
        setHexColor(HexColor);
        setNicknameHexColor(NicknameHexColor);
    }

    public String getId() {
        return ID;
    }

    public String getIDUser() {return IDUser;}

    public String getUsername() {
        return Username;
    }

    public String getAboutMe() {return AboutMe;}

    public String getProfileImage() {return ProfileImage;}

    /**
     * Spol and SpolNaziv are kept as independent strings, and setting one never updates the other.
     */
    public String getSpol() {return Spol;}

    public String getSpolNaziv() {return SpolNaziv;}

    /**
     * Both colour values are stored exactly as given with no format check, so any parsing happens
     * where they are read.
     */
    public String getHexColor() {return HexColor;}
    public String getNicknameHexColor() {return NicknameHexColor;}

    public void setId(String ID) {this.ID = ID;}
    public void setIDUser(String IDUser) {this.IDUser = IDUser;}
    public void setUsername(String Username) {this.Username = Username;}
    public void setAboutMe(String AboutMe) {this.AboutMe = AboutMe;}
    public void setProfileImage(String ProfileImage) {this.ProfileImage = ProfileImage;}
    public void setSpol(String Spol) {this.Spol = Spol;}
    public void setSpolNaziv(String SpolNaziv) {this.SpolNaziv = SpolNaziv;}
    public void setHexColor(String HexColor) {this.HexColor = HexColor;}
    public void setNicknameHexColor(String NicknameHexColor) {this.NicknameHexColor = NicknameHexColor;}
}
