package dev.galranex.pipster.blockentity;

/** Container that runs a callback whenever its contents change. */
public class ListeningContainer extends net.minecraft.world.SimpleContainer {
    Runnable onChange = () -> {};

    public ListeningContainer(int size) {
        super(size);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Runs after every content change. It is a no-op until sideOrCreate assigns it.
        onChange.run();
    }
}
