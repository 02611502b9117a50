/*
 * Restarts the disc in a jukebox when a redstone power source near it activates, so each pulse
 * replays the record. Block placements, redstone current changes and piston moves of redstone
 * blocks lead to checkRedstoneUpdate or straight to playJukeboxMusic. checkRedstoneUpdate waits
 * one tick, finds the block the source is mounted on and the blocks it could power, and restarts
 * any jukebox among them. Two pieces of shared state gate this. checkedBlockLoc drops repeat
 * triggers from one location for skipTick ticks. jukeboxMap records each jukebox's last restart,
 * so a disc is not restarted again before its configured time has passed.
 */
package jp.lorvivik.kuril.redstonejukeboxtrigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Jukebox;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.data.type.TripwireHook;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class JukeboxListener implements Listener{
    private RedstoneJukeboxTrigger plugin;
    /**
     * Disc material to playing time in seconds, as returned by ConfigHandler; it has an entry for
     * every MUSIC_DISC_ material.
     */
    private Map<Material, Integer> musicTimeMap;
    /**
     * Jukebox location to the System.currentTimeMillis() of its last restart here; entries are
     * only added or overwritten, never removed.
     */
    private Map<Location, Long> jukeboxMap;
    /**
     * Materials whose neighbours are not searched when they are the block a source sits on or the
     * block above a torch.
     */
    private Set<Material> rsInsulator = new HashSet<>();
    /**
     * Slab materials; only single slabs count as insulators, see checkRedstoneInsulator.
     */
    private Set<Material> slabs = new HashSet<>();
    /**
     * Plates, buttons, detector rail, lever and tripwire hook: for these both the source's
     * neighbours and those of the block under it are searched.
     */
    private Set<Material> pressureType = new HashSet<>();
    /**
     * Sources whose own six neighbours are the only candidates.
     */
    private Set<Material> simpleType = new HashSet<>();
    /**
     * The order matters: getAdjacentBlocks returns neighbours in this order, and the torch branch
     * matches indexes between the two arrays.
     */
    private BlockFace[] adjacentFaces = {
            BlockFace.UP,
            BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST, BlockFace.WEST
    };
    /**
     * Cooldown in ticks, the shortest configured disc time times 20; for example a shortest time
     * of 150 s gives 3000 ticks.
     */
    private int skipTick;
    /**
     * A concurrent set, because entries are removed by an asynchronous task while the server
     * thread adds and reads them.
     */
    private Set<Location> checkedBlockLoc;

    JukeboxListener(RedstoneJukeboxTrigger plugin){
        this.plugin = plugin;
        musicTimeMap = new ConfigHandler(this.plugin).checkConfig();
        jukeboxMap = new HashMap<>();
        checkedBlockLoc = ConcurrentHashMap.newKeySet();

        // Starts at 9999 seconds so any configured time replaces it; with no disc entries the
        // cooldown stays at 9999 × 20 = 199980 ticks.
        skipTick = 9999;
        for (Integer time: musicTimeMap.values()) {
            if (time < skipTick) {
                skipTick = time;
            }
        }
        skipTick = skipTick * 20;

        // The material sets are filled before registering, since handlers read them as soon as
        // events arrive.
        initialize();

        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    private void initialize(){
        for (Material m : Material.values()) {
            String name = m.toString();
            // Legacy materials are skipped; the checks run in order, so a name ending in GLASS,
            // LEAVES, STAIRS or AZALEA is an insulator even if a later rule would match it.
            if (name.startsWith("LEGACY_")) {
                continue;
            } else if (name.endsWith("GLASS") || name.endsWith("LEAVES")
                    || name.endsWith("STAIRS") || name.endsWith("AZALEA")){
                rsInsulator.add(m);
            } else if (name.endsWith("_SLAB")){
                slabs.add(m);
            } else if (name.endsWith("PRESSURE_PLATE") || name.endsWith("_BUTTON")){
                pressureType.add(m);
            }
        }
        rsInsulator.add(Material.SCAFFOLDING);
        rsInsulator.add(Material.SEA_LANTERN);

        pressureType.add(Material.DETECTOR_RAIL);
        pressureType.add(Material.LEVER);
        pressureType.add(Material.TRIPWIRE_HOOK);

        simpleType.add(Material.REDSTONE_BLOCK);
        simpleType.add(Material.DAYLIGHT_DETECTOR);
        simpleType.add(Material.SCULK_SENSOR);
        simpleType.add(Material.TARGET);
    }

    @EventHandler
    public void onBlockPlaceEvent(BlockPlaceEvent event){
        if (event.isCancelled()) {
            return;
        }
        boolean check = false;
        Block block = event.getBlockPlaced();
        // A placed block that is already powered, or that is itself a redstone block or torch,
        // starts a search around it.
        if (block.getBlockPower() != 0) {
            check = true;

        } else {
            Material type = block.getType();
            if (type.equals(Material.REDSTONE_BLOCK)
                    || type.equals(Material.REDSTONE_WALL_TORCH)
                    || type.equals(Material.REDSTONE_TORCH)) {
                check = true;
            }
        }
        if (check) {
            if (!skipCheck(block.getLocation())) {
                checkRedstoneUpdate(block);
            }
        }
    }

    @EventHandler
    public void onBlockPistonRetractEvent(BlockPistonRetractEvent event){
        if (!event.isCancelled()) {
            checkRedstoneBlock(event.getBlocks(), event.getDirection(), false);
        }
    }
    @EventHandler
    public void onBlockPistonExtendEvent(BlockPistonExtendEvent event){
        if (!event.isCancelled()) {
            checkRedstoneBlock(event.getBlocks(), event.getDirection(), true);
        }
    }
    private void checkRedstoneBlock(List<Block> blocks, BlockFace direction, boolean extend){
        for (Block b: blocks) {
            // Only redstone blocks outside the cooldown are checked. The block one step along the
            // event direction is treated as where each one ends up, and jukeboxes next to it are
            // restarted with checkPower false.
            if (!b.getType().equals(Material.REDSTONE_BLOCK) || skipCheck(b.getLocation())){
                continue;
            }
            Block check = b.getRelative(direction);
            for (Block adjacent : getAdjacentBlocks(check)) {
                if (adjacent.getType().equals(Material.JUKEBOX)) {
                    playJukeboxMusic(adjacent, false);
                }
            }
        }
    }

    @EventHandler
    public void onBlockRedstoneEvent(BlockRedstoneEvent event){
        // A tripwire hook triggers itself and the hook at the far end of its line: the walk
        // follows the hook's facing across TRIPWIRE blocks to the first other block.
        if (event.getBlock().getType().equals(Material.TRIPWIRE_HOOK)) {
            Block block = event.getBlock();
            if (skipCheck(block.getLocation())) {
                return;
            }
            checkRedstoneUpdate(block);
            TripwireHook hook = (TripwireHook) block.getBlockData();
            BlockFace face = hook.getFacing();
            Block check = block.getRelative(face);
            while (check.getType().equals(Material.TRIPWIRE)) {
                check = check.getRelative(face);
            }
            if (check.getType().equals(Material.TRIPWIRE_HOOK)) {
                // The far hook is not put through skipCheck, so it is searched even if it fired
                // recently.
                checkRedstoneUpdate(check);
            }
        } else {
            // For other blocks only a non-zero current that did not drop is handled, and the
            // cooldown is checked only after both tests pass.
            if(event.getNewCurrent() == 0){
                return;
            } else if(event.getOldCurrent() > event.getNewCurrent()){
                return;
            } else if (skipCheck(event.getBlock().getLocation())) {
                return;
            }
        }
        checkRedstoneUpdate(event.getBlock());
    }

    /**
     * runTaskLater with a delay of 0 runs on the next tick, so the search reads block data after
     * the triggering event has been handled.
     */
    private void checkRedstoneUpdate(Block source){
        new BukkitRunnable(){
            @Override
            public void run() {
                Block instBlock = getInstallationBlock(source);
                // A source mounted on a jukebox restarts that jukebox alone; otherwise every
                // jukebox among the candidate blocks is restarted, each only if powered.
                if (instBlock.getType().equals(Material.JUKEBOX)) {
                    playJukeboxMusic(instBlock);

                } else {
                    for (Block b: getPossibleJukeboxBlocks(source, instBlock)){
                        if (b.getType().equals(Material.JUKEBOX)) {
                            playJukeboxMusic(b);
                        }
                    }
               }
            }
        }.runTaskLater(plugin, 0);
    }

    /**
     * Returns true when the location was marked within the last skipTick ticks. Otherwise it marks
     * the location, schedules the mark's removal and returns false, so the first call in each
     * window passes and later ones are skipped.
     */
    private boolean skipCheck(Location loc){
        if (checkedBlockLoc.contains(loc)) {
            return true;
        } else {
            checkedBlockLoc.add(loc);
        }
        new BukkitRunnable(){
            @Override
            public void run() {
                checkedBlockLoc.remove(loc);
            }
        }.runTaskLaterAsynchronously(plugin, skipTick);
        return false;
    }

    /**
     * Restarts only when the jukebox holds a disc and its last restart is older than that disc's
     * time; with checkPower the jukebox must also be receiving power.
     */
    private void playJukeboxMusic(Block jukeboxBlock, boolean checkPower){
        Jukebox jukebox = (Jukebox) jukeboxBlock.getState();
        Material disc = jukebox.getPlaying();
        Location loc = jukeboxBlock.getLocation();
        if (!(disc.isAir()) && checkEndMusic(loc, disc)) {
            if (!checkPower || jukeboxBlock.isBlockIndirectlyPowered()) {
                // The stop is pushed to the world with update() before the disc is set again and
                // written back with a second update(). The stored timestamp marks this restart.
                jukebox.stopPlaying();
                jukebox.update();
                jukebox.setPlaying(disc);
                jukebox.update();
                jukeboxMap.put(loc, System.currentTimeMillis());
            }
        }
    }
    private void playJukeboxMusic(Block jukeboxBlock){
        playJukeboxMusic(jukeboxBlock, true);
    }

    /**
     * Seconds are truncated. For example, a 185 s disc restarted 185999 ms ago gives 185 and stays
     * blocked, while at 186000 ms it gives 186 and passes. A jukebox never restarted here always
     * passes.
     */
    private boolean checkEndMusic(Location loc, Material disc){
        Long startTime = jukeboxMap.get(loc);
        if (startTime != null) {
            long nowTime = System.currentTimeMillis();
            long diff = (nowTime - startTime) / 1000;
            if (diff <= musicTimeMap.get(disc)) {
                return false;
            }
        }
        return true;
    }

    @Nonnull
    private Block getInstallationBlock(Block block){
        BlockData data = block.getBlockData();
        Block instBlock = null;
        if (data instanceof Powerable) {
            if (data instanceof Switch) {
                Switch button = (Switch) data;
                FaceAttachable.AttachedFace attach = button.getAttachedFace();
                BlockFace face = button.getFacing();
                if (attach.equals(FaceAttachable.AttachedFace.CEILING)){
                    instBlock = block.getRelative(BlockFace.UP);
                } else {
                    instBlock = block.getRelative(face.getOppositeFace());
                }

            } else if (data instanceof Directional) {
                instBlock = block.getRelative(((Directional) data).getFacing().getOppositeFace());

            }
        }
        if (instBlock != null) {
            return instBlock;
        } else {
            return block.getRelative(BlockFace.DOWN);
        }
    }

    private Set<Block> getPossibleJukeboxBlocks(Block source, Block instBlock){
        Set<Block> blocks = new HashSet<>();
        Material type = source.getType();

        if (type.equals(Material.REDSTONE_WALL_TORCH)
                || type.equals(Material.REDSTONE_TORCH)) {

            BlockData data = source.getBlockData();
            BlockFace invalidFace;
            // The face toward the torch's support is excluded: opposite the facing for a wall
            // torch, down for a standing torch.
            if (data instanceof Directional) {
                invalidFace = ((Directional) data).getFacing().getOppositeFace();
            } else {
                invalidFace = BlockFace.DOWN;
            }
            List<Block> torchAdjacent = new ArrayList<>();
            Block[] adjacents = getAdjacentBlocks(source);
            // Index i of adjacents belongs to adjacentFaces[i], since getAdjacentBlocks fills its
            // array in that face order.
            for ( int i = 0; i < adjacentFaces.length; i++) {
                if (!adjacentFaces[i].equals(invalidFace)) {
                    torchAdjacent.add(adjacents[i]);
                }
            }
            Block up = source.getRelative(BlockFace.UP);
            // The neighbours of the block above the torch are added unless that block is an
            // insulator.
            if (!checkRedstoneInsulator(up)) {
                torchAdjacent.addAll(Arrays.asList(getAdjacentBlocks(up)));
            }
            blocks.addAll(torchAdjacent);
            return blocks;

        } else if (simpleType.contains(type)) {
            blocks.addAll(Arrays.asList(getAdjacentBlocks(source)));
            return blocks;

        } else {
            // Every branch below starts from the neighbours of the installation block, unless that
            // block is an insulator.
            if (!checkRedstoneInsulator(instBlock)) {
                blocks.addAll(Arrays.asList(getAdjacentBlocks(instBlock)));
            }

            if (type.equals(Material.REDSTONE_WIRE)) {
                RedstoneWire wire = (RedstoneWire) source.getBlockData();
                // Each face with a SIDE connection adds the block opposite that face and all six
                // of its neighbours.
                for (BlockFace face: wire.getAllowedFaces()) {
                    if (wire.getFace(face).equals(RedstoneWire.Connection.SIDE)) {
                        Block rswConnectBlock = source.getRelative(face.getOppositeFace());
                        blocks.add(rswConnectBlock);
                        blocks.addAll(Arrays.asList(getAdjacentBlocks(rswConnectBlock)));
                    }
                }
                return blocks;

            } else if (pressureType.contains(type)) {
                List<Block> plateAdjacent = Arrays.asList(getAdjacentBlocks(source));
                for (Block b: plateAdjacent) {
                    // Wires next to the source are searched as sources too, each in its own
                    // deferred task without the cooldown.
                    if (b.getType().equals(Material.REDSTONE_WIRE)) {
                        checkRedstoneUpdate(b);
                    }
                }
                blocks.addAll(plateAdjacent);
                blocks.addAll(Arrays.asList(getAdjacentBlocks(source.getRelative(BlockFace.DOWN))));
                return blocks;

            } else {
                // Any other source type keeps only the installation block's neighbours gathered
                // above.
                return blocks;
            }
        }
    }

    /**
     * Builds a new six-element array on each call, in adjacentFaces order.
     */
    private Block[] getAdjacentBlocks(Block block){
        Block[] blocks = new Block[adjacentFaces.length];
        for (int i = 0; i < adjacentFaces.length; i++){
            blocks[i] = block.getRelative(adjacentFaces[i]);
        }
        return blocks;
    }

    private boolean checkRedstoneInsulator(Block block){
        if (rsInsulator.contains(block.getType())) {
            return true;
        } else if (slabs.contains(block.getType())) {
            // Single top or bottom slabs insulate; a double slab falls through to false.
            Slab slab = (Slab) block.getBlockData();
            if (!slab.getType().equals(Slab.Type.DOUBLE)) {
                return true;
            }
        }
        return false;
    }
}
