/*
 * A plain holder of public fields that describe one game. It has no behavior.
 */
package unnamed;

public final class GameInfo {
    public String address;
    public String winner;
    public String name;
    public String status;
    public String description;
    public LudoPlayer[] players;
    public String serviceUrl;
    public int stateCode;
}
