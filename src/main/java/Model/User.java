/*
 * Stores one user as thirteen String fields, each assigned by its setter from the constructor. As
 * a Serializable class with no transient fields, it writes all of them when the object is
 * serialized.
 */
package Model;

import java.io.Serializable;

public class User implements Serializable {
    private String ID, ProfileImage, Spol, RoomID, Username, Pass, Email, Activated, Role, HexColor, NicknameHexColor, BlockedPvt, IsAvailable;

    /**
     * Takes thirteen positional Strings in field declaration order. Since all share one type, a
     * swapped argument compiles and is stored silently.
     */
    public User(String ID, String ProfileImage, String Spol, String RoomID, String Username, String Pass, String Email, String Activated, String Role, String HexColor, String NicknameHexColor, String BlockedPvt, String IsAvailable) {
        setId(ID);
        setProfileImage(ProfileImage);
        setSpol(Spol);
        setRoomID(RoomID);
        setUsername(Username);
        setPass(Pass);
        setEmail(Email);
        setActivated(Activated);
        setRole(Role);
        setHexColor(HexColor);
        setNicknameHexColor(NicknameHexColor);
        setBlockedPvt(BlockedPvt);
        setIsAvailable(IsAvailable);
    }
    public String getId() {
        return ID;
    }

    public String getProfileImage() {return ProfileImage;}
    public String getSpol() {return Spol;}
    /**
     * RoomID is a plain string copy of a room's ID, and nothing in this class links it to a Room
     * object.
     */
    public String getRoomID() {return RoomID;}
    public String getUsername() {return Username;}
    public String getPass() {return Pass;}
    public String getEmail() {return Email;}
    /**
     * Activated, BlockedPvt and IsAvailable hold state as Strings rather than booleans, so checks
     * against them compare text as stored.
     */
    public String getActivated() {return Activated;}
    public String getRole() {return Role;}
    /**
     * HexColor and NicknameHexColor are two separate stored strings with no validation in this
     * class.
     */
    public String getHexColor() {return HexColor;}
    public String getNicknameHexColor() {return NicknameHexColor;}
    public String getBlockedPvt() {return BlockedPvt;}
    public String getIsAvailable() {return IsAvailable;}

    /**
     * Every setter replaces its field without any check, so a null is stored as given and later
     * returned by the getter.
     */
    public void setId(String ID) {this.ID = ID;}
    public void setProfileImage(String ProfileImage) {this.ProfileImage = ProfileImage;}
    public void setSpol(String Spol) {this.Spol = Spol;}
    public void setRoomID(String RoomID) {this.RoomID = RoomID;}
    public void setUsername(String Username) {this.Username = Username;}
    public void setPass(String Pass) {this.Pass = Pass;}
    public void setEmail(String Email) {this.Email = Email;}
    public void setActivated(String Activated) {this.Activated = Activated;}
    public void setRole(String Role) {this.Role = Role;}
    public void setHexColor(String HexColor) {this.HexColor = HexColor;}
    public void setNicknameHexColor(String NicknameHexColor) {this.NicknameHexColor = NicknameHexColor;}
    public void setBlockedPvt(String BlockedPvt) {this.BlockedPvt = BlockedPvt;}
    public void setIsAvailable(String IsAvailable) {this.IsAvailable = IsAvailable;}
}
