/*
 * Holds a private message as a record of Strings such as IDUserUsername, IDToUser, IsSeen and the
 * message body fields, each assigned by its setter from the constructor. Being Serializable, it
 * carries these fields when serialized.
 */
package Model;

import java.io.Serializable;

public class UserPrivateMessage implements Serializable {
    private String ID, RoomID, IDUserUsername, IDToUser, IDToUserUsername, DateTime, Message, ImagePath, Quoted, IsDeleted, IsSeen, ProfileImage, Spol, VoicePath;

    /**
     * The twelve parameters do not follow field declaration order. ID, Message, DateTime,
     * ImagePath and Quoted come first, then the user-related fields, with VoicePath last.
     */
    public UserPrivateMessage(String ID, String Message, String DateTime, String ImagePath, String Quoted, String IDUserUsername, String IDToUser, String IDToUserUsername, String IsSeen, String ProfileImage, String Spol, String VoicePath) {
        // The setters run in a different order from the parameter list. Each one only assigns its
        // own field, so the order has no effect on the result.
        setIDUserUsername(IDUserUsername);
        setIDToUser(IDToUser);
        setIDToUserUsername(IDToUserUsername);
        setIsSeen(IsSeen);
        setProfileImage(ProfileImage);
        setSpol(Spol);
        setId(ID);
        setMessage(Message);
        setDateTime(DateTime);
        setImagePath(ImagePath);
        setQuoted(Quoted);
        setVoicePath(VoicePath);
    }

    public String getId() {
        return ID;
    }

    public String getMessage() {
        return Message;
    }

    public String getDateTime() {
        return DateTime;
    }

    public String getImagePath() {return ImagePath;}

    public String getIsDeleted() {return IsDeleted;}

    public String getIDRoom(){return RoomID;}

    public String getQuoted(){return Quoted;}
    public String getVoicePath(){return VoicePath;}

    public void setId(String ID) {
        this.ID = ID;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setDateTime(String DateTime) {
        this.DateTime = DateTime;
    }

    public void setImagePath(String ImagePath) {this.ImagePath = ImagePath; }

    public void setQuoted(String Quoted){
        this.Quoted = Quoted;
    }

    public void setVoicePath(String VoicePath){
        this.VoicePath = VoicePath;
    }

    public String getIDUserUsername() {return IDUserUsername;}
    public String getIDToUser() {return IDToUser;}
    public String getIDToUserUsername() {return IDToUserUsername;}
    /**
     * IsSeen is kept as a String, so checks on it compare text rather than a boolean.
     */
    public String getIsSeen() {return IsSeen;}
    /**
     * ProfileImage and Spol are stored per message, apart from any User object, so they keep
     * whatever values were passed in.
     */
    public String getProfileImage() {return ProfileImage;}
    public String getSpol() {return Spol;}

    public void setIDUserUsername(String IDUserUsername) {this.IDUserUsername = IDUserUsername;}
    public void setIDToUser(String IDToUser) {this.IDToUser = IDToUser;}
    public void setIDToUserUsername(String IDToUserUsername) {this.IDToUserUsername = IDToUserUsername;}
    public void setIsSeen(String IsSeen) {this.IsSeen = IsSeen;}
    public void setProfileImage(String ProfileImage) {this.ProfileImage = ProfileImage;}
    public void setSpol(String Spol) {this.Spol = Spol;}
}
