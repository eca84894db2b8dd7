// Stand-in for NeoForge's older energy storage capability interface.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
