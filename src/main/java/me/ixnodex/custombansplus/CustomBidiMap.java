/*
 * Keeps two HashMaps as inverses so a player name and a UUID can each be looked up from the other.
 * Every mutator changes both maps together: add refuses a name or UUID already present, the remove
 * methods drop both directions, and the replace methods rewire one side while evicting any entry
 * that held the new value.
 */
package me.ixnodex.custombansplus;

import java.util.HashMap;
import java.util.UUID;

public class CustomBidiMap {
	HashMap<String, UUID> ignUuid = new HashMap<String, UUID>();
	HashMap<UUID, String> uuidIgn = new HashMap<UUID, String>();
	
	public void add(String ign, UUID uuid) {
		// Rejecting either duplicate keeps one-to-one pairs, since a put would silently overwrite
		// one map.
		if (ignUuid.containsKey(ign)) {
			throw new IllegalArgumentException("IGN is already in map.");
		} else if (uuidIgn.containsKey(uuid)) {
			throw new IllegalArgumentException("UUID is already in map.");
		}
		ignUuid.put(ign, uuid);
		uuidIgn.put(uuid, ign);
	}
	
	public void removeIgn(String ign) {
		if (!ignUuid.containsKey(ign)) {
			return;
		}
		UUID uuid = ignUuid.remove(ign);
		uuidIgn.remove(uuid);
	}
	
	public void removeUuid(UUID uuid) {
		if (!uuidIgn.containsKey(uuid)) {
			return;
		}
		String ign = uuidIgn.remove(uuid);
		ignUuid.remove(ign);
	}
	
	public UUID getUuidFromIgn(String ign) {
		// Null when the name is absent.
		return (ignUuid.containsKey(ign)) ? ignUuid.get(ign) : null;
	}
	
	public String getIgnFromUuid(UUID uuid) {
		return (uuidIgn.containsKey(uuid)) ? uuidIgn.get(uuid) : null;
	}
	
	public boolean containsIgn(String ign) {
		return ignUuid.containsKey(ign);
	}
	
	public boolean containsUuid(UUID uuid) {
		return uuidIgn.containsKey(uuid);
	}
	
	public String replaceIgnOfUuid(UUID uuid, String ign) {
		if (!uuidIgn.containsKey(uuid)) {
			throw new IllegalArgumentException("UUID is not in the list.");
		}
		// With u1 mapped to "Al" and u2 to "Bob", replacing u1's name with "Bob" returns "Al",
		// removes "Al" and u2, and leaves Bob paired with u1.
		String oldIgn = uuidIgn.replace(uuid, ign);
		ignUuid.remove(oldIgn);
		// A UUID that held the new name loses it, so the two maps stay inverses.
		uuidIgn.remove(ignUuid.get(ign));
		ignUuid.put(ign, uuid);
		return oldIgn;
	}
	
	public UUID replaceUuidOfIgn(String ign, UUID uuid) {
		if (!ignUuid.containsKey(ign)) {
			throw new IllegalArgumentException("Ign is not in the list.");
		}
		// The old UUID is returned after its reverse entry is removed.
		UUID oldUuid = ignUuid.replace(ign, uuid);
		uuidIgn.remove(oldUuid);
		// A name that held the new UUID loses it, so the two maps stay inverses.
		ignUuid.remove(uuidIgn.get(uuid));
		uuidIgn.put(uuid, ign);
		return oldUuid;
	}
}
