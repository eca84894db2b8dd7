package dev.galranex.pipster.block;

import dev.galranex.pipster.api.ResourceKind;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Precomputed voxel shapes: one core box plus two parts per joined side.
 * All 64 mask combinations are built once.
 */
public final class ConduitShapes {

    // indexed by connection mask
    private static final VoxelShape[] PIPE = new VoxelShape[64];
    /**
     * One entry per connection mask, since six sides give 2^6 = 64 combinations.
     */
    private static final VoxelShape[] CABLE = new VoxelShape[64];
    // per-side parts, indexed [side][0=arm,1=flange]
    private static final VoxelShape[][] PIPE_ARMS = new VoxelShape[6][];
    /**
     * Outer index is the Direction 3D data value, matching the mask bits.
     */
    private static final VoxelShape[][] CABLE_ARMS = new VoxelShape[6][];

    /**
     * Sizes are in 1/16 block units. The pipe core spans 5..11, so it is 6 units wide and centred.
     */
    private static final VoxelShape PIPE_CORE = box(5, 5, 5, 11, 11, 11);
    private static final VoxelShape CABLE_CORE = box(6, 6, 6, 10, 10, 10);

    static {
        for (Direction d : Direction.values()) {
            // A north arm runs from the block face at z=0 to the core face at z=5.
            PIPE_ARMS[d.get3DDataValue()] = new VoxelShape[]{
                    rotate(5, 5, 0, 11, 11, 5, d),
                    rotate(4, 4, 0, 12, 12, 1, d)   // wider flange at the block face
            };
            CABLE_ARMS[d.get3DDataValue()] = new VoxelShape[]{
                    rotate(6, 6, 0, 10, 10, 6, d),
                    rotate(5, 5, 0, 11, 11, 1, d)   // wider flange at the block face
            };
        }

        for (int mask = 0; mask < 64; mask++) {
            PIPE[mask] = build(PIPE_CORE, PIPE_ARMS, mask);
            CABLE[mask] = build(CABLE_CORE, CABLE_ARMS, mask);
        }
    }

    private ConduitShapes() {
    }

    private static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    /** Rotates a north-facing part descriptor into the given direction. */
    private static VoxelShape rotate(double x0, double y0, double z0, double x1, double y1, double z1, Direction d) {
        return switch (d) {
            case NORTH -> box(x0, y0, z0, x1, y1, z1);
            // Example: the north pipe arm z 0..5 becomes z 11..16 for SOUTH, and y 11..16 for UP.
            case SOUTH -> box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case WEST -> box(z0, y0, 16 - x1, z1, y1, 16 - x0);
            case EAST -> box(16 - z1, y0, x0, 16 - z0, y1, x1);
            case UP -> box(x0, 16 - z1, y0, x1, 16 - z0, y1);
            case DOWN -> box(x0, z0, 16 - y1, x1, z1, 16 - y0);
        };
    }

    private static VoxelShape build(VoxelShape core, VoxelShape[][] arms, int mask) {
        VoxelShape s = core;
        for (int d = 0; d < 6; d++) {
            if ((mask & (1 << d)) != 0) {
                for (VoxelShape part : arms[d]) s = Shapes.or(s, part);
            }
        }
        // optimize() merges the overlapping boxes so the stored shape holds fewer parts.
        return s.optimize();
    }

    public static VoxelShape get(ResourceKind kind, int mask) {
        // Masking with 63 keeps any int in range. Every kind other than ENERGY uses pipe shapes.
        return (kind == ResourceKind.ENERGY ? CABLE : PIPE)[mask & 63];
    }

    /** The combined arm parts for one side. */
    public static VoxelShape arm(ResourceKind kind, int side) {
        VoxelShape[] parts = (kind == ResourceKind.ENERGY ? CABLE_ARMS : PIPE_ARMS)[side];
        return Shapes.or(parts[0], parts[1]);
    }

    /**
     * Picks which side a local hit point belongs to: the side of a joined arm
     * containing it (outside the core), or of an unjoined side whose core face
     * plane it lies on; {@code -1} otherwise.
     */
    public static int hitPart(ResourceKind kind, int mask, Vec3 local) {
        VoxelShape[][] arms = kind == ResourceKind.ENERGY ? CABLE_ARMS : PIPE_ARMS;
        VoxelShape core = kind == ResourceKind.ENERGY ? CABLE_CORE : PIPE_CORE;
        // joined sides: point within an arm part but not inside the core
        for (int d = 0; d < 6; d++) {
            if ((mask & (1 << d)) != 0) {
                for (VoxelShape part : arms[d]) {
                    // Points strictly inside the core belong to no side. Joined sides are tried
                    // first, so they win over face-plane matches.
                    if (contains(part, local) && !strictlyInside(core, local)) return d;
                }
            }
        }
        // unjoined sides: match the core's face plane
        for (int d = 0; d < 6; d++) {
            if ((mask & (1 << d)) == 0) {
                Direction dir = Direction.from3DDataValue(d);
                // The core is a single box, so its bounds are its faces. The local point is in
                // block units from the block origin.
                AABB face = core.bounds();
                double c = switch (dir.getAxis()) {
                    case X -> local.x;
                    case Y -> local.y;
                    case Z -> local.z;
                };
                double edge = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE
                        ? face.max(dir.getAxis()) : face.min(dir.getAxis());
                // Only the coordinate on the face's axis is checked. Example: pipe core max x =
                // 11/16 = 0.6875, so a hit at x 0.6875 picks EAST if that side is unjoined.
                if (Math.abs(c - edge) < 0.001) return d;
            }
        }
        return -1;
    }

    private static boolean contains(VoxelShape s, Vec3 p) {
        for (AABB b : s.toAabbs()) {
            // Inflating lets a point lying exactly on a box surface count as contained.
            if (b.inflate(0.001).contains(p)) return true;
        }
        return false;
    }

    private static boolean strictlyInside(VoxelShape s, Vec3 p) {
        for (AABB b : s.toAabbs()) {
            // Deflating keeps points on the core surface from counting as inside, so arm ends that
            // touch the core still match.
            if (b.deflate(0.001).contains(p)) return true;
        }
        return false;
    }
}
