// Stand-in of the Bukkit API: one entry of a ban list.
package org.bukkit;

import java.util.Date;

public class BanEntry {
    private final String target;
    private final Date created;
    private String source;
    private Date expiration;
    private String reason;

    public BanEntry(String target, Date created, String source, Date expiration, String reason) {
        this.target = target; this.created = created; this.source = source; this.expiration = expiration; this.reason = reason;
    }

    public String getTarget() { return target; }
    public Date getCreated() { return created; }
    public String getSource() { return source; }
    /**
     * Setters here change the ban list's entry at once; Bukkit applies them only on save().
     */
    public void setSource(String source) { this.source = source; }
    /** Null for a permanent ban. */
    public Date getExpiration() { return expiration; }
    public void setExpiration(Date expiration) { this.expiration = expiration; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
