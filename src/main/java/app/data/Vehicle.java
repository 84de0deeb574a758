/*
 * Holds a vehicle's id, plate, nickname, password, eTag text and state.
 */
package app.data;

public class Vehicle {
    public int id;
    public String plate;
    public String nickname;
    public String password;
    public String eTag;
    public int state;
}
