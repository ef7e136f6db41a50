/*
 * Bridges the team-map network and JourneyMap on the client. Server updates arriving through
 * receive become member and ping markers, shared waypoints in a dedicated group, and exploration
 * tiles that are cached on disk and drawn as 512-block image overlays. In the other direction,
 * tick periodically captures rendered chunks near the player and sends the ones that changed, and
 * drains a queue of personal waypoints to import them; waypointEvent forwards later edits and
 * deletions. Mapping events open and close the per-world cache, and clear resets every overlay,
 * waypoint and tracking map when mapping stops or the team changes. The applying flag is raised
 * around the plugin's own waypoint changes, and waypointEvent ignores any event that arrives while
 * it is set.
 */
package com.chad.tensurateams.map;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.ImageOverlay;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.event.EntityRadarUpdateEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.CommonEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.api.v2.common.event.impl.CommonEvent;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.api.v2.common.waypoint.WaypointGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Declares JourneyMap API 2.0.0, the same version the connection log message reports.
 */
@JourneyMapPlugin(apiVersion = "2.0.0")
public final class JourneyMapTeamsPlugin implements IClientPlugin {
    /**
     * Prepended to the names of local copies of shared waypoints, and stripped again in
     * sendWaypoint, so "Team · Base" goes back to the server as "Base".
     */
    public static final String WAYPOINT_PREFIX = "Team · ";
    /**
     * Serves as the mod id for event subscriptions, overlays, waypoints, the waypoint group and
     * the data path.
     */
    private static final String MOD = "tensura_teams";
    /**
     * Custom-data key on each local shared waypoint that stores the server-side waypoint id, so
     * edits to that copy are sent under the same id.
     */
    private static final String WP_KEY = "tensura_team_waypoint";
    /**
     * Static handle for other client code; it is set in initialize and stays null before that.
     */
    private static IClientAPI currentAPI;
    public static IClientAPI clientAPI() { return currentAPI; }

    /**
     * Identifies one 32×32-chunk (512×512-block) area of one dimension, map type and underground
     * slice. key() joins the parts with "|", for example "minecraft:overworld|Day|0|-1|2", and
     * that string keys the regions, wanted and priority maps.
     */
    private record RegionKey(String dimension, String type, int slice, int x, int z) { String key(){return dimension+"|"+type+"|"+slice+"|"+x+"|"+z;} }
    /**
     * Owns the 512×512 image behind an overlay; the image is closed whenever the region is dropped
     * or clear runs.
     */
    private static final class Region { RegionKey key; NativeImage image; ImageOverlay overlay; Region(RegionKey k,NativeImage i,ImageOverlay o){key=k;image=i;overlay=o;} }

    /**
     * cache is non-null only while mapping is active and JourneyMap supplied a data path; every
     * use checks it first.
     */
    private final Logger log = LogUtils.getLogger(); private IClientAPI api; private TeamMapStore cache;
    /**
     * team is null outside a team. captureBusy allows only one chunk capture in flight.
     * captureEpoch and captureSerial are compared inside the capture callback to discard results
     * from before a reset or an older request.
     */
    private UUID team; private WaypointGroup waypointGroup; private boolean mapping, applying, captureBusy; private int ticks, captureCursor; private long captureEpoch,captureSerial;
    /**
     * Both maps are keyed by id from the latest frame, memberMarkers by member id and pingMarkers
     * by ping id; entries missing from a new frame are removed from the map and from JourneyMap.
     */
    private final Map<UUID, MarkerOverlay> memberMarkers=new HashMap<>(), pingMarkers=new HashMap<>();
    /**
     * Maps the server waypoint id to the JourneyMap waypoint currently shown for it, so updates
     * replace it and deletions can find it.
     */
    private final Map<UUID, Waypoint> sharedPoints=new HashMap<>();
    /**
     * imports holds personal waypoints waiting to be sent one at a time; waypointContents stores
     * the last content snapshot per waypoint guid to detect real changes; privateDeaths records
     * death-waypoint guids whose removal was already sent.
     */
    private final Deque<Waypoint> imports=new ArrayDeque<>(); private final Map<String, String> waypointContents=new HashMap<>(); private final Set<String> privateDeaths=new HashSet<>();
    /**
     * uploaded holds the hash of the last tile bytes sent for each tile key. regions holds the
     * overlays currently built, keyed by RegionKey.key().
     */
    private final Map<String,Integer> uploaded=new HashMap<>(); private final Map<String, Region> regions=new LinkedHashMap<>();

    @Override public String getModId(){return MOD;}
    /**
     * Hands receive and tick to TeamsMapClient, which drives the plugin from then on, and marks
     * JourneyMap as ready.
     */
    @Override public void initialize(IClientAPI client){api=client; currentAPI=client; TeamsMapClient.pluginReceiver=this::receive; TeamsMapClient.pluginTick=this::tick; TeamsMapClient.journeyMapReady=true;
        // The terrain reader is also cleared on logout, not only on mapping events.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> MappedTerrainReader.clear());
        // Every waypoint event is counted, but only client-side ones are handled, with the context
        // name (such as "READ" or "DELETED") selecting the branch in waypointEvent. The fullscreen
        // popup item pings at the clicked block in the dimension the fullscreen map is showing.
        ClientEventRegistry.MAPPING_EVENT.subscribe(MOD, this::mapping); ClientEventRegistry.ENTITY_RADAR_UPDATE_EVENT.subscribe(MOD, this::radar); CommonEventRegistry.WAYPOINT_EVENT.subscribe(MOD, e -> { TeamsMapClient.waypointEvents++; if(e.getSide()==CommonEvent.Side.Client) waypointEvent(e.getWaypoint(), e.getContext().name()); }); FullscreenEventRegistry.FULLSCREEN_POPUP_MENU_EVENT.subscribe(MOD, e -> e.getPopupMenu().addMenuItem("Ping team / party", p -> { TeamsMapClient.ping(e.getFullscreen().getUiState().dimension.location().toString(),p.getX(),p.getY(),p.getZ()); })); log.info("Tensura Teams connected to JourneyMap API 2.0.0"); }

    /**
     * Any mapping stage drops pending terrain reads and bumps the epoch so late captures are
     * thrown away. On start it restores hidden personal waypoints, opens the "shared-map" cache
     * under the plugin data path, re-queues imports if already in a team and subscribes. On any
     * other stage the cache is flushed before clear(null) releases everything.
     */
    private void mapping(MappingEvent e){MappedTerrainReader.clear(); captureEpoch++; captureBusy=false; mapping=e.getStage()==MappingEvent.Stage.MAPPING_STARTED; if(mapping){restoreOriginals(); try{File dir=api.getDataPath(MOD); if(dir!=null)cache=new TeamMapStore(dir.toPath().resolve("shared-map"));}catch(Exception ex){log.warn("Unable to open local shared map cache",ex);} if(team!=null)queuePersonalImports(); MapNetwork.request("subscribe",null,new byte[0]);} else{if(cache!=null)try{cache.flush();}catch(Exception ex){log.debug("Unable to save shared map before world change",ex);} clear(null); cache=null; captureBusy=false;}}
    /**
     * Bumping both epoch and serial invalidates any capture still in flight. JourneyMap removals
     * run with applying raised so their events are ignored, and the finally resets it even if a
     * removal throws. The team is assigned last, after all state from the old team is gone.
     */
    private void clear(UUID next){captureEpoch++; captureSerial++; captureBusy=false; restoreOriginals(); applying=true; try{api.removeAll(MOD); api.removeAllWaypoints(MOD); api.removeWaypointGroups(MOD,false); waypointGroup=null;}finally{applying=false;} for(Region r:regions.values())r.image.close(); regions.clear(); memberMarkers.clear(); pingMarkers.clear(); sharedPoints.clear(); imports.clear();waypointContents.clear(); privateDeaths.clear(); uploaded.clear(); team=next; TeamsMapClient.sharedRegionCount=0; TeamsMapClient.sharedWaypointCount=0; TeamsMapClient.memberMarkerCount=0;}
    /**
     * A "frame" reads the frame TeamsMapClient already stored rather than this update's JSON; an
     * empty team string means no team, and a changed team resets everything before markers are
     * drawn. Tiles and waypoints for any team other than the current one are ignored. A received
     * tile is cached first and, if its region is on screen, repainted from the cache copy. Any
     * failure is logged at debug level and the update is dropped.
     */
    private void receive(MapNetwork.Update u){if(api==null)return; try{ switch(u.kind()){case "frame"->{MapProtocol.Frame f=TeamsMapClient.frame; UUID id=f.team().isEmpty()?null:UUID.fromString(f.team()); if(!Objects.equals(team,id)){clear(id); if(id!=null&&mapping)queuePersonalImports();} markers(f);} case "tile"->{MapProtocol.TileMessage msg=MapProtocol.GSON.fromJson(u.json(),MapProtocol.TileMessage.class); if(team!=null&&team.toString().equals(msg.team())&&cache!=null){MapProtocol.Tile t=new MapProtocol.Tile(msg.tile().dimension(),msg.tile().x(),msg.tile().z(),msg.tile().type(),msg.tile().slice()); MapTileCodec.header(u.data()); cache.put(team,t,u.data()); Region r=regions.get(region(t).key()); if(r!=null){paint(r.image,t,cache.get(team,t)); r.overlay.flagForRerender(); api.show(r.overlay);}}} case "clear"->{String id=MapProtocol.GSON.fromJson(u.json(),String.class); clear(id.isEmpty()?null:UUID.fromString(id)); if(team!=null&&mapping)queuePersonalImports();} case "waypoint"->{MapProtocol.Waypoints waypoints=MapProtocol.GSON.fromJson(u.json(),MapProtocol.Waypoints.class); if(team!=null&&team.toString().equals(waypoints.team()))for(MapProtocol.Waypoint w:waypoints.waypoints())applyWaypoint(w);} case "waypoint_delete"->{com.google.gson.JsonObject o=MapProtocol.GSON.fromJson(u.json(),com.google.gson.JsonObject.class); if(team!=null&&team.toString().equals(o.get("team").getAsString())){UUID id=UUID.fromString(o.get("id").getAsString()); Waypoint w=sharedPoints.remove(id); if(w!=null){applying=true;try{api.removeWaypoint(MOD,w);}finally{applying=false;}} TeamsMapClient.sharedWaypointCount=api.getWaypoints(MOD).size();}}}}catch(Exception e){log.debug("Unable to update JourneyMap team data",e);}}

    /**
     * Member markers are created on first sight (cyan for team, green for party) and then moved,
     * relabelled and rotated by yaw+180 on every frame. Pings whose expiresAt is already past are
     * skipped, so they fall out of live and their markers are removed; a ping marker's position is
     * set only when it is created. The marker count includes only markers JourneyMap reports as
     * existing.
     */
    private void markers(MapProtocol.Frame frame)throws Exception{Set<UUID> live=new HashSet<>(); for(MapProtocol.Member m:frame.members()){live.add(m.id()); MarkerOverlay o=memberMarkers.computeIfAbsent(m.id(),id->marker(m.dimension(),m.x(),m.y(),m.z(),m.team()?0x76DFFF:0x81E4C6)); o.setDimension(dimension(m.dimension())).setLabel(m.name()).setTitle(m.name()+(m.team()?" · Team":" · Party")); o.setPoint(BlockPos.containing(m.x(),m.y(),m.z())); o.getIcon().setRotation((int)m.yaw()+180); api.show(o);} for(UUID id:new ArrayList<>(memberMarkers.keySet()))if(!live.contains(id))api.remove(memberMarkers.remove(id)); TeamsMapClient.memberMarkerCount=(int)memberMarkers.values().stream().filter(api::exists).count(); live.clear(); for(MapProtocol.Ping p:frame.pings()){if(p.expiresAt()<System.currentTimeMillis())continue;live.add(p.id()); MarkerOverlay o=pingMarkers.computeIfAbsent(p.id(),id->marker(p.dimension(),p.x(),p.y(),p.z(),0xFFD277)); o.setLabel(p.name()+"'s ping").setTitle(p.name()+" · team / party ping"); api.show(o);} for(UUID id:new ArrayList<>(pingMarkers.keySet()))if(!live.contains(id))api.remove(pingMarkers.remove(id));}
    // Draws a ring with a pointer; the RGB color is swapped into the image's ABGR pixel order.
    private MarkerOverlay marker(String dimension,double x,double y,double z,int color){NativeImage image=new NativeImage(16,16,true); int c=0xff000000|((color&255)<<16)|(color&0xff00)|((color>>16)&255); for(int py=0;py<16;py++)for(int px=0;px<16;px++){double distance=Math.hypot(px-7.5,py-7.5);boolean ring=distance>=5.3&&distance<=7.0;boolean stem=py>=3&&py<=10&&Math.abs(px-7.5)<(py-2)/2.0;image.setPixelRGBA(px,py,ring||stem?c:0);} MapImage icon=new MapImage(image).centerAnchors().setDisplayWidth(12).setDisplayHeight(12); MarkerOverlay marker=new MarkerOverlay(MOD,BlockPos.containing(x,y,z),icon); marker.setDimension(dimension(dimension)).setActiveUIs(new Context.UI[]{Context.UI.Minimap,Context.UI.Fullscreen}).setMinZoom(-8).setMaxZoom(8).setDisplayOrder(300).setTextProperties(new TextProperties().setColor(color).setScale(0.85f).setOffsetY(12).setActiveUIs(new Context.UI[]{Context.UI.Minimap,Context.UI.Fullscreen})); return marker;}
    // Hides every player except the local one from the radar; team members are drawn as markers instead.
    private void radar(EntityRadarUpdateEvent e){if(e.getType()!=EntityRadarUpdateEvent.EntityType.PLAYER)return;Entity entity=e.getWrappedEntity().getEntityRef().get();Minecraft mc=Minecraft.getInstance();e.getWrappedEntity().setDisable(!(entity instanceof Player player&&mc.player!=null&&player.getUUID().equals(mc.player.getUUID())));}

    /**
     * Puts back every personal waypoint that PersonalWaypointVisibility had hidden, re-adding it
     * only when restore reports a change. A failure on one waypoint is logged and the loop
     * continues. The previous applying value is restored afterwards rather than cleared, because
     * this is also called from clear while the flag may be set.
     */
    private void restoreOriginals(){boolean old=applying;applying=true;try{for(Waypoint w:api.getAllWaypoints()){if(!MOD.equals(w.getModId())){try{if(PersonalWaypointVisibility.restore(w))api.addWaypoint(w.getModId(),w);}catch(RuntimeException e){log.debug("Unable to restore a personal waypoint",e);}}}}finally{applying=old;}}
    /**
     * Only persistent, non-death waypoints from other mods are hidden; they are re-added only when
     * hide reports a change.
     */
    private void hideOriginal(Waypoint waypoint){if(MOD.equals(waypoint.getModId())||!waypoint.isPersistent()||PersonalWaypointVisibility.isDeath(waypoint))return;boolean old=applying;applying=true;try{if(PersonalWaypointVisibility.hide(waypoint))api.addWaypoint(waypoint.getModId(),waypoint);}finally{applying=old;}}
    /**
     * Queues every eligible personal waypoint, up to MapProtocol.MAX_WAYPOINTS in the queue,
     * storing its content snapshot so later identical events are not re-sent. Calling privateDeath
     * here also restores death waypoints and withdraws any shared copy of them.
     */
    private void queuePersonalImports(){for(Waypoint w:api.getAllWaypoints())if(!MOD.equals(w.getModId())&&w.isPersistent()&&!privateDeath(w)&&imports.size()<MapProtocol.MAX_WAYPOINTS){waypointContents.put(w.getGuid(),PersonalWaypointVisibility.content(w));hideOriginal(w);imports.addLast(w);}}
    /**
     * Death waypoints stay private: their visibility is restored, and the first time each guid is
     * seen while in a team a removal is sent. The id is the name-based UUID of "<player
     * uuid>/<guid>", the same value used when sharing, so it matches any copy shared earlier.
     */
    private boolean privateDeath(Waypoint waypoint){if(!PersonalWaypointVisibility.isDeath(waypoint)||MOD.equals(waypoint.getModId()))return false;boolean old=applying;applying=true;try{if(PersonalWaypointVisibility.restore(waypoint))api.addWaypoint(waypoint.getModId(),waypoint);}finally{applying=old;}LocalPlayer player=Minecraft.getInstance().player;if(team!=null&&player!=null&&privateDeaths.add(waypoint.getGuid()))TeamsMapClient.removeWaypoint(UUID.nameUUIDFromBytes((player.getUUID()+"/"+waypoint.getGuid()).getBytes(StandardCharsets.UTF_8)));return true;}

    /**
     * Deletion of a death waypoint only withdraws its derived shared id.
     */
    private void waypointEvent(Waypoint waypoint, String event){if(applying)return;if(event.equals("DELETED")&&PersonalWaypointVisibility.isDeath(waypoint)){LocalPlayer player=Minecraft.getInstance().player;if(team!=null&&player!=null)TeamsMapClient.removeWaypoint(UUID.nameUUIDFromBytes((player.getUUID()+"/"+waypoint.getGuid()).getBytes(StandardCharsets.UTF_8)));return;}if(privateDeath(waypoint))return;
        // A READ event while mapping in a team queues the waypoint like queuePersonalImports does;
        // outside a team it instead restores the waypoint's visibility, so nothing stays hidden.
        if(event.equals("READ")){if(team!=null&&mapping&&!MOD.equals(waypoint.getModId())&&waypoint.isPersistent()&&imports.size()<MapProtocol.MAX_WAYPOINTS){waypointContents.put(waypoint.getGuid(),PersonalWaypointVisibility.content(waypoint));hideOriginal(waypoint);imports.addLast(waypoint);}else if(team==null){boolean old=applying;applying=true;try{if(PersonalWaypointVisibility.restore(waypoint))api.addWaypoint(waypoint.getModId(),waypoint);}finally{applying=old;}}
            return;}
        // Local copies of shared waypoints keep their server id from WP_KEY; any other waypoint
        // gets the id derived from the local player's UUID and its guid.
        if(team==null)return;Minecraft mc=Minecraft.getInstance();if(mc.player==null)return;String shared=MOD.equals(waypoint.getModId())?waypoint.getCustomData(WP_KEY):null;UUID id=shared==null?UUID.nameUUIDFromBytes((mc.player.getUUID()+"/"+waypoint.getGuid()).getBytes(StandardCharsets.UTF_8)):UUID.fromString(shared);
        // An event whose content snapshot equals the stored one is not sent again, which
        // suppresses repeated events for unchanged waypoints; hideOriginal still runs so the
        // personal copy stays hidden.
        if(event.equals("DELETED")){waypointContents.remove(waypoint.getGuid());TeamsMapClient.removeWaypoint(id);return;}String content=PersonalWaypointVisibility.content(waypoint);boolean same=content.equals(waypointContents.put(waypoint.getGuid(),content));hideOriginal(waypoint);if(same)return;sendWaypoint(waypoint,id,false);}
    /**
     * The name sent drops the team prefix, falls back to "x, y, z" when blank (for example "10,
     * 64, -20"), and is cut to 80 characters. Imports use the "waypoint_import" request, and live
     * edits use "waypoint".
     */
    private void sendWaypoint(Waypoint waypoint,UUID id,boolean imported){if(privateDeath(waypoint))return;String name=waypoint.getName();if(MOD.equals(waypoint.getModId())&&name!=null&&name.startsWith(WAYPOINT_PREFIX))name=name.substring(WAYPOINT_PREFIX.length());if(name==null||name.isBlank())name=waypoint.getX()+", "+waypoint.getY()+", "+waypoint.getZ();if(name.length()>80)name=name.substring(0,80);MapNetwork.request(imported?"waypoint_import":"waypoint",new MapProtocol.Waypoint(id,name,waypoint.getPrimaryDimension(),waypoint.getX(),waypoint.getY(),waypoint.getZ(),waypoint.getColor(),null),new byte[0]);TeamsMapClient.waypointsSent++;}
    /**
     * Returns early when the existing copy already matches name, position, dimension and colour;
     * the finally still clears applying and refreshes the count. Otherwise the old copy is
     * replaced by a new one carrying the server id in WP_KEY. The group is created lazily,
     * non-persistent and enabled. After adding, the waypoint list is checked for the new guid, and
     * if it is absent an error is recorded instead of counting the waypoint as applied.
     */
    private void applyWaypoint(MapProtocol.Waypoint w){applying=true;try{Waypoint old=sharedPoints.get(w.id());if(old!=null&&old.getName().equals(WAYPOINT_PREFIX+w.name())&&old.getX()==w.x()&&old.getY()==w.y()&&old.getZ()==w.z()&&old.getPrimaryDimension().equals(w.dimension())&&old.getColor()==w.color())return;if(old!=null){api.removeWaypoint(MOD,old);waypointContents.remove(old.getGuid());}Waypoint waypoint=WaypointFactory.createClientWaypoint(MOD,new BlockPos(w.x(),w.y(),w.z()),w.name(),w.dimension(),false);waypoint.setCustomData(WP_KEY,w.id().toString());sharedPoints.put(w.id(),waypoint);waypoint.setName(WAYPOINT_PREFIX+w.name());waypoint.setPos(w.x(),w.y(),w.z());waypoint.setPrimaryDimension(w.dimension());waypoint.setColor(w.color());waypointContents.put(waypoint.getGuid(),PersonalWaypointVisibility.content(waypoint));if(waypointGroup==null){waypointGroup=WaypointFactory.createWaypointGroup(MOD,"Team discoveries");waypointGroup.setPersistent(false);waypointGroup.setEnabled(true);api.addWaypointGroup(waypointGroup);}if(!waypointGroup.getGuid().equals(waypoint.getGroupId()))waypointGroup.addWaypoint(waypoint);api.addWaypoint(MOD,waypoint);String guid=waypoint.getGuid();if(api.getWaypoints(MOD).stream().anyMatch(saved->saved.getGuid().equals(guid)))TeamsMapClient.waypointsApplied++;else{TeamsMapClient.lastError="JourneyMap rejected a team waypoint";log.warn("JourneyMap did not insert shared waypoint {} into group {}",w.id(),waypointGroup.getGuid());}}finally{applying=false;TeamsMapClient.sharedWaypointCount=api.getWaypoints(MOD).size();}}

    /**
     * The terrain reader is ticked even when mapping is off. While mapping in a team, each task
     * runs on its own multiple of the tick counter: one queued import every 10 ticks, a capture
     * every 5 unless one is in flight, a region refresh every 20, and a cache flush every 100 (the
     * flush does not need a team). Each task's exceptions are logged so the others still run.
     */
    private void tick(){MappedTerrainReader.tick();Minecraft mc=Minecraft.getInstance();if(!mapping||mc.player==null||mc.level==null)return;ticks++; if(ticks%10==0&&team!=null&&!imports.isEmpty()){Waypoint waypoint=imports.removeFirst();UUID id=UUID.nameUUIDFromBytes((mc.player.getUUID()+"/"+waypoint.getGuid()).getBytes(StandardCharsets.UTF_8));try{sendWaypoint(waypoint,id,true);}catch(RuntimeException e){log.debug("Unable to import a personal waypoint",e);}}if(ticks%5==0&&team!=null&&!captureBusy){try{capture();}catch(RuntimeException e){captureBusy=false;log.debug("Unable to request a mapped chunk",e);}}if(ticks%20==0&&team!=null&&cache!=null)try{visibleRegions();}catch(Exception e){log.debug("Unable to update shared exploration display",e);}if(ticks%100==0&&cache!=null)try{cache.flush();}catch(Exception e){log.debug("Unable to persist client map cache",e);}}
    /**
     * The capture radius is the render distance clamped to 1..6 chunks. Every fourth serial
     * captures the player's own chunk; the rest walk the square row by row. With r=2 (diameter 5),
     * serial 7 gives n=7 and offset (0,-1), and serial 8 is the player's chunk. The callback
     * discards stale results, keeps only 16×16 images with at least one non-transparent pixel, and
     * sends a tile only when its byte hash differs from the last one sent for that key.
     */
    private void capture(){Minecraft mc=Minecraft.getInstance(); if(team==null||mc.player==null||mc.level==null)return; int r=Math.min(6,Math.max(1,(int)mc.options.renderDistance().get())); int diameter=r*2+1; int serial=captureCursor++, n=serial%(diameter*diameter), x=mc.player.chunkPosition().x+(serial%4==0?0:n%diameter-r), z=mc.player.chunkPosition().z+(serial%4==0?0:n/diameter-r); if(!mc.level.hasChunk(x,z))return; UIState ui=api.getUIState(Context.UI.Minimap); boolean underground=ui!=null&&ui.mapType==Context.MapType.Underground; int slice=underground&&ui.chunkY!=null?ui.chunkY:0; MapProtocol.Tile tile=new MapProtocol.Tile(mc.level.dimension().location().toString(),x,z,underground?"Underground":"Day",slice); UUID captured=team; long epoch=captureEpoch, request=++captureSerial; captureBusy=true; MappedTerrainReader.request(MOD,api,mc.level.dimension(), underground?Context.MapType.Underground:Context.MapType.Day, underground?slice:null,x,z,x,z,image->{ if(epoch!=captureEpoch||request!=captureSerial||!mapping||!captured.equals(team)){ if(image!=null)image.close();return;} captureBusy=false; if(image==null)return; try(image){TeamsMapClient.lastCaptureWidth=image.getWidth(); TeamsMapClient.lastCaptureHeight=image.getHeight(); if(image.getWidth()!=16||image.getHeight()!=16)return; boolean visible=false; for(int py=0;py<16&&!visible;py++)for(int px=0;px<16;px++)visible|=(image.getPixelRGBA(px,py)>>>24)!=0; if(!visible)return; byte[] bytes=image.asByteArray(); MapTileCodec.header(bytes); int hash=Arrays.hashCode(bytes); if(!Objects.equals(uploaded.put(tile.key(),hash),hash)){MapNetwork.request("tile",tile,bytes);TeamsMapClient.capturedTiles++;}}catch(Exception e){log.debug("Unable to share mapped chunk",e);}});}
    /**
     * Tiles group into regions by floorDiv of the chunk coordinates by 32, so chunk x=-1 falls in
     * region -1, not 0.
     */
    private static ResourceKey<Level> dimension(String id){return ResourceKey.create(Registries.DIMENSION,ResourceLocation.parse(id));} private static RegionKey region(MapProtocol.Tile t){return new RegionKey(t.dimension(),t.type(),t.slice(),Math.floorDiv(t.x(),32),Math.floorDiv(t.z(),32));}
    /**
     * Regions are wanted when a cached tile matches an active view's dimension and layer and the
     * region's 512-block square overlaps the view bounds. Priority is the squared distance from
     * the region centre to the map centre, lowered by 1e12 for the minimap so its regions always
     * sort first, taking the smallest value across views. Only the 64 best regions are kept.
     */
    private void visibleRegions()throws Exception{Map<String,RegionKey> wanted=new LinkedHashMap<>(); Map<String,Double> priority=new HashMap<>(); List<UIState> views=new ArrayList<>(); for(Context.UI type:new Context.UI[]{Context.UI.Minimap,Context.UI.Fullscreen}){UIState ui=api.getUIState(type); if(ui!=null&&ui.active&&ui.blockBounds!=null)views.add(ui);} for(MapProtocol.Tile tile:cache.index(team).tiles.values())for(UIState ui:views){ if(!ui.dimension.location().toString().equals(tile.dimension()))continue; if(tile.type().equals("Underground")&&(ui.mapType!=Context.MapType.Underground||ui.chunkY==null||ui.chunkY!=tile.slice()))continue; if(tile.type().equals("Day")&&ui.mapType==Context.MapType.Underground)continue; RegionKey key=region(tile); double originX=key.x*512d, originZ=key.z*512d; if(originX+512<ui.blockBounds.minX||originX>ui.blockBounds.maxX||originZ+512<ui.blockBounds.minZ||originZ>ui.blockBounds.maxZ)continue; wanted.putIfAbsent(key.key(),key); double center=Math.pow(originX+256-ui.mapCenter.getX(),2)+Math.pow(originZ+256-ui.mapCenter.getZ(),2); if(ui.ui==Context.UI.Minimap)center-=1.0e12; priority.merge(key.key(),center,Math::min);} Map<String,RegionKey> limited=new LinkedHashMap<>(); wanted.values().stream().sorted(Comparator.comparingDouble(r->priority.get(r.key()))).limit(64).forEach(r->limited.put(r.key(),r)); wanted=limited;
        // Regions no longer wanted lose their overlay and have their image closed.
        for(String key:new ArrayList<>(regions.keySet())) if(!wanted.containsKey(key)){Region r=regions.remove(key); api.remove(r.overlay); r.image.close();}
        // A new region starts fully transparent and is painted from every cached tile in it. Day
        // regions show on both Day and Night maps. Active UIs are recomputed on each refresh, so
        // underground regions show only in views at the same slice.
        for(RegionKey key:wanted.values()){Region region=regions.get(key.key()); if(region==null){NativeImage image=new NativeImage(512,512,true);image.fillRect(0,0,512,512,0); for(MapProtocol.Tile tile:cache.index(team).tiles.values())if(region(tile).equals(key)){byte[] png=cache.get(team,tile);if(png!=null)paint(image,tile,png);} ImageOverlay o=new ImageOverlay(MOD,new BlockPos(key.x*512,0,key.z*512),new BlockPos((key.x+1)*512,0,(key.z+1)*512),new MapImage(image)); o.setDimension(dimension(key.dimension)).setMinZoom(-8).setMaxZoom(8).setDisplayOrder(-200).setTitle("Shared team exploration").setActiveMapTypes(key.type.equals("Underground")?new Context.MapType[]{Context.MapType.Underground}:new Context.MapType[]{Context.MapType.Day,Context.MapType.Night}); region=new Region(key,image,o); regions.put(key.key(),region);} List<Context.UI> activeUi=new ArrayList<>();for(UIState ui:views)if(!key.type.equals("Underground")||ui.mapType==Context.MapType.Underground&&Objects.equals(ui.chunkY,key.slice))activeUi.add(ui.ui); region.overlay.setActiveUIs(activeUi.toArray(Context.UI[]::new)); api.show(region.overlay);} TeamsMapClient.sharedRegionCount=(int)regions.values().stream().filter(r->api.exists(r.overlay)).count();}
    /**
     * Copies the 16×16 tile into its cell of the region image at floorMod(chunk,32)*16; chunk x=-1
     * lands at pixel column 496.
     */
    private static void paint(NativeImage image,MapProtocol.Tile tile,byte[] png)throws Exception{try(NativeImage source=NativeImage.read(png)){int ox=Math.floorMod(tile.x(),32)*16, oz=Math.floorMod(tile.z(),32)*16; for(int z=0;z<16;z++)for(int x=0;x<16;x++)image.setPixelRGBA(ox+x,oz+z,source.getPixelRGBA(x,z));}}
}
