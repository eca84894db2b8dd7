// Stand-in for NeoForge's Resource (transfer API): an immutable kind of thing a handler holds.
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
