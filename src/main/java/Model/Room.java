/*
 * Serializable record of a room's ID, name and ForRoles, all Strings assigned through the setters.
 */
package Model;

import java.io.Serializable;

public class Room implements Serializable {
    private String IDRoom, RoomName, ForRoles;

    public Room(String IDRoom, String RoomName, String ForRoles) {
        setIDRoom(IDRoom);
        setRoomName(RoomName);
        setForRoles(ForRoles);
    }

    public String getIDRoom() {
        return IDRoom;
    }

    public String getRoomName() {
        return RoomName;
    }

    /**
     * ForRoles is stored as one raw string, and any splitting or matching against roles happens
     * outside this class.
     */
    public String getForRoles() {return ForRoles;}

    public void setIDRoom(String IDRoom) {
        this.IDRoom = IDRoom;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public void setForRoles(String ForRoles) {this.ForRoles = ForRoles;}
}
