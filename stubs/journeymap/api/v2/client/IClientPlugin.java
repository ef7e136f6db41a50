// Stand-in for JourneyMap's journeymap.api.v2.client.IClientPlugin.
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI api);

    String getModId();
}
