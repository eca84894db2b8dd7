// Stand-in for Fabric Transfer API's FluidConstants: fluid amounts in droplets.
package net.fabricmc.fabric.api.transfer.v1.fluid;

public final class FluidConstants {
    public static final long BUCKET = 81000;
    public static final long BOTTLE = 27000;
    public static final long DROPLET = 1;

    private FluidConstants() {
    }
}
