/*
 * Holds one message as a Serializable record of Strings. Each private field is assigned only
 * through its setter, and the constructor uses those setters too.
 */
package Model;

import java.io.Serializable;

public class Message implements Serializable {
    private String ID, RoomID, DateTime, Message, ImagePath, IsDeleted, Quoted, VoicePath;

    /**
     * The parameter order differs from the field declaration order: RoomID comes seventh and
     * VoicePath last. Positional calls must follow this signature, not the field list.
     */
    public Message(String ID, String Message, String DateTime, String ImagePath, String IsDeleted, String Quoted,String RoomID, String VoicePath) {
        setId(ID);
        setMessage(Message);
        setDateTime(DateTime);
        setImagePath(ImagePath);
        setIsDeleted(IsDeleted);
        setQuoted(Quoted);
        setRoomId(RoomID);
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

    /**
     * IsDeleted is a String rather than a boolean, so checks on it compare text as stored.
     */
    public String getIsDeleted() {return IsDeleted;}

    public String getQuoted(){return Quoted;}

    /**
     * Returns RoomID, but the matching setter is named setRoomId, so the getter and setter do not
     * share a name.
     */
    public String getIDRoom(){return RoomID;}

    public String getVoicePath(){return VoicePath;}

    public void setId(String ID) {
        this.ID = ID;
    }

    public void setIsDeleted(String IsDeleted) {this.IsDeleted = IsDeleted;}

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setDateTime(String DateTime) {
        this.DateTime = DateTime;
    }

    public void setImagePath(String ImagePath) {this.ImagePath = ImagePath; }

    public void setQuoted(String Quoted){this.Quoted = Quoted;}

    public void setRoomId(String RoomID){this.RoomID= RoomID;}

    public void setVoicePath(String VoicePath){this.VoicePath= VoicePath;}
}
