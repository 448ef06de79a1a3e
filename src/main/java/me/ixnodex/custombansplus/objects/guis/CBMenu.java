/*
 * Handles clicks and closes in the plugin's inventory menus, turning each click on a menu item
 * into a database change, a config change, a chat-driven edit or a new menu. A click in an
 * inventory whose holder is a GUI is cancelled at once, and the rest of the work runs on a new
 * thread. That thread reads the clicked item's localized name, routes on its first word plus the
 * trailing space, and sends names with no matching first word to a second switch on the whole
 * lower-cased name. Many handlers store a key in CBCommand.isEditing under the player's name and
 * close the inventory, so the player types the new value in chat. Close events wait one tick to
 * see whether another GUI replaced the closed one before GUI.removeOpenGui drops the player's
 * record.
 */
package me.ixnodex.custombansplus.objects.guis;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.ixnodex.custombansplus.AbstractAnnouncer;
import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.DbMethods;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.commands.CBCommand;
import me.ixnodex.custombansplus.commands.KickCommand;
import me.ixnodex.custombansplus.commands.SevCommand;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Bukkit listener with no instance state; it relies on GUI.getOpenGui holding the player's current
 * menu, and on each item's localized name following the space-separated formats that the switch
 * cases below expect.
 */
public class CBMenu implements Listener {

    /**
     * Read once, when the class is initialised, through ClassGetter.getPlugin(). It is the owner
     * of every scheduled task here and the source of the severity and messages configs, so the
     * plugin must be reachable before this class loads.
     */
    static CustomBansPlus plugin = (CustomBansPlus) ClassGetter.getPlugin();

    /**
     * Clears the player's open-GUI record only when they leave the menus entirely, not when one
     * menu is swapped for another.
     */
    @EventHandler
    public void onCloseInventory(InventoryCloseEvent event) {
        // Closes of inventories that are not plugin menus are ignored without scheduling anything.
        if(!(event.getInventory().getHolder() instanceof GUI)) return;
        // The check is deferred to the next server tick because, when one GUI opens over another,
        // the close event fires before the new inventory is open; reading the top inventory one
        // tick later shows which menu, if any, followed.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if(event.getInventory().getHolder() instanceof GUI) {
                // If the top inventory after the tick is another GUI, as with page turns and
                // sub-menus, the record is kept.
                if(event.getPlayer().getOpenInventory().getTopInventory().getHolder() instanceof GUI) return;
                // No GUI followed, so the player's entry in the GUI registry is removed.
                GUI.removeOpenGui((Player) event.getPlayer());
            }
        });
    }

    /**
     * Cancels every click inside a plugin menu and then works out the action from the clicked
     * item's localized name on a separate thread. The deprecation warning suppressed here covers
     * Bukkit calls used below, such as ItemMeta.getLocalizedName and Player.kickPlayer. Each
     * branch ends in a return, so one click triggers at most one action.
     */
    @SuppressWarnings("deprecation")
    @EventHandler
    public void onClick(InventoryClickEvent event) {

        // A StringIndexOutOfBoundsException raised while resolving the holder stops the handler
        // before the click is cancelled, so such clicks go through unchanged.
        try {
            if(!(event.getInventory().getHolder() instanceof GUI)) return;
        } catch(StringIndexOutOfBoundsException exc) { return; }

        // DENY is set before the other checks, so clicks on the player's own inventory below a
        // menu are blocked as well, even though nothing else happens for them.
        event.setResult(Event.Result.DENY);
        Inventory inv = event.getClickedInventory();
        // A null clicked inventory means the click fell outside the window; clicks in the bottom
        // PLAYER inventory are only cancelled. Neither case reaches the routing below.
        if(inv == null || inv.getType().toString().equalsIgnoreCase("PLAYER")) return;
        // Empty slots carry no localized name, so there is nothing to route.
        if(event.getCurrentItem() == null) return;

        // All routing runs on a new thread that reads the event object after the handler has
        // returned. Steps that close or kick the player go through Bukkit.getScheduler().runTask,
        // so they run on the server thread.
        new Thread(() -> {

            Player player = (Player) event.getWhoClicked();
            // The menu currently registered for this player. Branches that refresh or page the
            // current list work through this object rather than building a new one.
            GUI gui = GUI.getOpenGui(player);
            // Stays null when the open menu is not a ListGUI. Every branch that calls
            // guiList.updateList, nextPage or prevPage without first assigning it expects the
            // click to come from a list menu.
            ListGUI guiList = null;
            try{
                // A null gui also casts without error, so guiList is null in that case too; the
                // catch only covers a non-list GUI.
                guiList = (ListGUI) gui;
            } catch(ClassCastException e) {}
            
            // Items are identified by their localized name; the first word selects the handler
            String localName = event.getCurrentItem().getItemMeta().getLocalizedName();

            // The catch for IndexOutOfBoundsException also covers StringIndexOutOfBoundsException
            // and ArrayIndexOutOfBoundsException. A name too short for its format, for example
            // "severity " with nothing after it, leaves the first switch and goes on to the
            // whole-name switch below. A NumberFormatException from Integer.parseInt or an
            // IllegalArgumentException from UUID.fromString is not caught here.
            try {
                // The key is everything up to and including the first space: "report 1b2c… 7"
                // gives "report ". A name with no space gives indexOf -1, so substring(0, 0) is
                // "", which matches no case; "severities" therefore reaches the second switch.
                // Multi-word names such as "back to main menu" give "back ", which also matches no
                // case and falls through the same way.
                switch(localName.substring(0, localName.indexOf(" ")+1)) {

                    // Report items are named "report <reported uuid> <report id>". The uuid is
                    // used to rebuild that player's report list after a delete or an archive.
                    case "report ":
                        String[] values = localName.split(" ");
                        UUID uuid = UUID.fromString(values[1]);
                        int reportId = Integer.parseInt(values[2]);

                        // A left click toggles the report between resolved and unresolved, both in
                        // the database and on the item itself, without reopening the menu.
                        if(event.getClick() == ClickType.LEFT) {
                            ItemMeta meta = event.getCurrentItem().getItemMeta();
                            // A Mending enchant on the item marks it as unresolved, so its
                            // presence selects the resolve path.
                            if(event.getCurrentItem().getItemMeta().hasEnchant(Enchantment.MENDING)) {
                                DbMethods.resolveReport(player.getUniqueId(), reportId);
                                event.getCurrentItem().setType(Material.GREEN_WOOL);
                                // The first lore line holds the status. Resolving replaces it and
                                // inserts a "Resolved by" line at index 1, so a resolved item has
                                // two header lines, and the unresolve branch removes exactly those
                                // two.
                                List<String> lore = meta.getLore();
                                lore.remove(0);
                                lore.add(0, "§aStatus: §eResolved");
                                lore.add(1, "§aResolved by: §f" + player.getName());
                                meta.setLore(lore);
                                // Removing the marker enchant sends the next left click to the
                                // unresolve branch.
                                meta.removeEnchant(Enchantment.MENDING);
                            } else {
                                // Unresolving takes only the report id and clears the resolver by
                                // deleting the two header lines written by the resolve branch.
                                DbMethods.unresolveReport(reportId);
                                event.getCurrentItem().setType(Material.RED_WOOL);
                                List<String> lore = meta.getLore();
                                lore.remove(0);
                                // The second remove(0) drops the "Resolved by" line, which moved
                                // to index 0 after the first removal.
                                lore.remove(0);
                                lore.add(0, "§aStatus: §cUnresolved");
                                meta.setLore(lore);
                                // Putting the marker enchant back means the next left click
                                // resolves the report again.
                                meta.addEnchant(Enchantment.MENDING, 1, true);
                            }
                            // Bukkit's getItemMeta returns a copy, so the edited lore and enchants
                            // only appear on the item once the meta is set back. The ListGUI is
                            // then told about the changed item so that its own record of that item
                            // is updated as well.
                            event.getCurrentItem().setItemMeta(meta);
                            ((ListGUI) GUI.getOpenGui(player)).updateItem(event.getCurrentItem());
                            return;
                        }
                        // Shift-right deletes the report outright, but only for holders of the
                        // delete permission. It then rebuilds and reopens the reported player's
                        // list so the removed entry disappears.
                        if(event.getClick() == ClickType.SHIFT_RIGHT
                        && player.hasPermission("custombansplus.reports.delete")) {
                            DbMethods.deleteReport(reportId);
                            guiList = GUIs.createReportsList(player, uuid);
                            guiList.openGUI();
                            return;
                        }
                        // Shift-left moves the report to the archive. The report is fetched and
                        // written to the archive before it is deleted; in the reverse order
                        // getReport would find nothing to copy.
                        if(event.getClick() == ClickType.SHIFT_LEFT
                        && player.hasPermission("custombansplus.reports.archive.edit")) {
                            DbMethods.addArchive(DbMethods.getReport(reportId));
                            DbMethods.deleteReport(reportId);
                            guiList = GUIs.createReportsList(player, uuid);
                            guiList.openGUI();
                        }
                        // Right clicks, middle clicks and shift clicks without the needed
                        // permission do nothing on a report item.
                        return;

                    // "reports list" opens the list of reported players through the reports
                    // command. Any other "reports <x>" item runs that command's show subcommand as
                    // if "show <name>" had been typed, with the name resolved from the second word
                    // by Utils.getName.
                    case "reports ":
                        if(localName.equalsIgnoreCase("reports list")) {
                            ClassGetter.getReportsCommand().listCommand(player);
                            return;
                        }
                        String[] args = { "show" , Utils.getName(localName.split(" ")[1]) };
                        ClassGetter.getReportsCommand().showCommand(args, player);
                        return;

                    // Archive items come in three forms: "archive show <uuid>" opens one player's
                    // archived reports, "archive list" opens the archived players, and "archive
                    // <uuid> <archive id>" is a single archived report.
                    case "archive ":
                        if(localName.startsWith("archive show")) {
                            // In "archive show <uuid>" the uuid is the third word, index 2 after
                            // splitting on spaces.
                            UUID tgtUuid = UUID.fromString(localName.split(" ")[2]);
                            guiList = GUIs.createArchivesList(player, tgtUuid);
                            guiList.openGUI();
                            return;
                        }
                        if(localName.equalsIgnoreCase("archive list")) {
                            guiList = GUIs.createPlayerArchivesList(player);
                            guiList.openGUI();
                            // The list is opened first and its entries are then supplied through
                            // bukkitRunListAsync, using the archived players returned by
                            // GUIItems.getArchivedPlayersWithSkin.
                            guiList.bukkitRunListAsync(GUIItems.getArchivedPlayersWithSkin());
                            return;
                        }
                        // Shift-left restores an archived report. It is added back to reports
                        // before the archive row is deleted, so the data is copied before its
                        // source is removed. Both shift actions need the archive edit permission.
                        if(event.getClick() == ClickType.SHIFT_LEFT
                        && player.hasPermission("custombansplus.reports.archive.edit")) {
                            UUID tgtUuid = UUID.fromString(localName.split(" ")[1]);
                            DbMethods.addReport(DbMethods.getArchive(Integer.parseInt(localName.split(" ")[2])));
                            DbMethods.deleteArchive(Integer.parseInt(localName.split(" ")[2]));
                            guiList = GUIs.createArchivesList(player, tgtUuid);
                            guiList.openGUI();
                            return;
                        }
                        // Shift-right deletes the archived report permanently and refreshes the
                        // same player's archive list.
                        if(event.getClick() == ClickType.SHIFT_RIGHT
                        && player.hasPermission("custombansplus.reports.archive.edit")) {
                            UUID tgtUuid = UUID.fromString(localName.split(" ")[1]);
                            DbMethods.deleteArchive(Integer.parseInt(localName.split(" ")[2]));
                            guiList = GUIs.createArchivesList(player, tgtUuid);
                            guiList.openGUI();
                            return;
                        }
                        return;

                    // "severity <n>" (two words) is an entry in the severity list, and "severity
                    // <n> <field>" is a field button inside the editor for severity n.
                    case "severity ":
                        // This is read before the length check. For "severity " the split drops
                        // the trailing empty string, index 1 is out of range, and the exception
                        // sends control to the second switch.
                        String sevNum = localName.split(" ")[1];
                        if(localName.split(" ").length == 2) {
                            // A left click on a list entry opens that severity's editor.
                            // Integer.parseInt requires the second word to be a plain integer.
                            if(event.getClick() == ClickType.LEFT) {
                                gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                gui.openGUI();
                            }
                            // Shift-right removes the severity and refreshes the open list in
                            // place, which requires the click to come from the severity ListGUI.
                            if(event.getClick() == ClickType.SHIFT_RIGHT) {
                                SevCommand.deleteSeverity(Integer.parseInt(sevNum));
                                guiList.updateList(GUIItems.getSevItems(player.hasPermission("custombansplus.admin")));
                            }
                            return;
                        }
                        if(localName.split(" ").length > 2) {
                            // The field name is everything after the second space. For "severity 3
                            // Balance Deduction", the first space is at 8, the search from 9 finds
                            // the second at 10, and substring(11) gives "Balance Deduction".
                            String descr = localName.substring(localName.indexOf(" ", localName.indexOf(" ")+1)+1);  
                            // Matching is exact and case-sensitive, so each case must match the
                            // item's name exactly; for example "reason" is all lower case while
                            // the other fields are title case. An unmatched field does nothing.
                            switch(descr) {
                                case "reason":
                                    if(event.getClick() == ClickType.LEFT) {
                                        // The close is scheduled on the server thread. The edit
                                        // key is the severity number joined to a field tag, for
                                        // example "3reasonGUI", stored under the player's name.
                                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                        CBCommand.isEditing.put(player.getName(), sevNum + "reasonGUI");
                                        player.sendMessage(Utils.parseMessage(plugin.getMsgsConfig().getString("severity-fixed-reason-desc")));
                                        return;
                                    }
                                    if(event.getClick() == ClickType.RIGHT) {
                                        // A right click removes the fixed reason: setting a path
                                        // to null deletes it from a Bukkit YAML config. An
                                        // IOException on save is ignored, and the editor is
                                        // reopened from the in-memory config either way.
                                        plugin.getSevConfig().set(sevNum + ".reason", null);
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    return;
                                case "Duration":
                                    // Unlike the reason case there is no return after the left
                                    // click, but the right-click test that follows cannot also
                                    // match, so only one action runs.
                                    if(event.getClick() == ClickType.LEFT) {
                                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                        CBCommand.isEditing.put(player.getName(), sevNum + "durationGUI");
                                        player.sendMessage(Utils.parseMessage(plugin.getMsgsConfig().getString("duration-accepted-values")));
                                    }
                                    if(event.getClick() == ClickType.RIGHT) {
                                        // A right click does not delete the duration but resets it
                                        // to "3d".
                                        plugin.getSevConfig().set(sevNum + ".duration", "3d");
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    return;
                                case "Balance Deduction":
                                    if(event.getClick() == ClickType.LEFT) {
                                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                        CBCommand.isEditing.put(player.getName(), sevNum + "baldeductGUI");
                                        player.sendMessage(Utils.parseMessage(plugin.getMsgsConfig().getString("balance-reduction-accepted-values")));
                                    }
                                    if(event.getClick() == ClickType.RIGHT) {
                                        // A right click resets the deduction to "30.0%", stored as
                                        // a string that includes the percent sign.
                                        plugin.getSevConfig().set(sevNum + ".baldeduct", "30.0%");
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    return;
                                // This is a plain toggle with no chat step: left click sets true,
                                // right click sets false, and each saves and reopens the editor so
                                // the item reflects the new value.
                                case "Clear Inventory":
                                    if(event.getClick() == ClickType.LEFT) {
                                        plugin.getSevConfig().set(sevNum + ".clear-inv", true);
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    if(event.getClick() == ClickType.RIGHT) {
                                        plugin.getSevConfig().set(sevNum + ".clear-inv", false);
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    return;
                                case "Console Commands":
                                    if(event.getClick() == ClickType.LEFT) {
                                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                        CBCommand.isEditing.put(player.getName(), sevNum + "console-cmdsGUI");
                                        player.sendMessage(Utils.parseMessage(plugin.getMsgsConfig().getString("console-cmds-desc")));
                                        return;
                                    }
                                    if(event.getClick() == ClickType.RIGHT) {
                                        // A right click deletes the whole console-commands entry
                                        // for this severity.
                                        plugin.getSevConfig().set(sevNum + ".console-commands", null);
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    return;
                                case "Aliases":
                                    if(event.getClick() == ClickType.LEFT) {
                                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                        CBCommand.isEditing.put(player.getName(), sevNum + "aliasesGUI");
                                        player.sendMessage(Utils.parseMessage(plugin.getMsgsConfig().getString("alias-desc")));
                                        return;
                                    }
                                    if(event.getClick() == ClickType.RIGHT) {
                                        // A right click deletes the severity's aliases.
                                        // Utils.setSevAliases runs only on this path and only
                                        // after the save.
                                        plugin.getSevConfig().set(sevNum + ".aliases", null);
                                        try {
                                            plugin.getSevConfig().save(plugin.getSevFile());
                                        } catch (IOException e) {}
                                        Utils.setSevAliases();
                                        gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
                                        gui.openGUI();
                                    }
                                    return;
                            }
                            return;
                        }
                        return;
                    case "announcers ":
                        // "announcers " is 11 characters, so substring(11) keeps the rest,
                        // lower-cased: "announcers Temp Ban Sev" gives "temp ban sev". This makes
                        // the inner cases independent of the item's capitalisation.
                        String annName = localName.substring(11).toLowerCase();
                        // Every announcer type has the same pattern. A left click closes the menu,
                        // stores "announcers.<type>" as the edit key and lists the placeholders
                        // that type's format supports. A middle click closes the menu and calls
                        // AbstractAnnouncer.getSilentAnnouncer with the sample target "Victim",
                        // the clicker's name, a sample duration, "@Reason" and the type path.
                        // Other clicks do nothing.
                        switch(annName) {
                            case "temp ban":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.tempban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    // The placeholder list differs by type: the plain forms list
                                    // %reason%, the sev forms add %sevnum%, and the no-reason
                                    // forms leave out %reason%.
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    // The duration argument passed is "7d" here; some of the
                                    // IP-ban cases and both mute cases pass "@7d", and the warn,
                                    // kick, unban and unmute cases pass null. These strings are
                                    // passed on unchanged.
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "tempban");
                                }
                                return;
                            case "temp ban sev":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.tempban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "severity.tempban");
                                }
                                return;
                            case "temp ban no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.tempbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "tempbanNoRsn");
                                }
                                return;
                            case "temp ban sev no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.tempbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "severity.tempbanNoRsn");
                                }
                                return;
                            case "perm ban":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.permban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "permban");
                                }
                                return;
                            case "perm ban sev":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.permban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "severity.permban");
                                }
                                return;
                            case "perm ban no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.permbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "permbanNoRsn");
                                }
                                return;
                            case "perm ban sev no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.permbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "severity.permbanNoRsn");
                                }
                                return;
                            case "temp ip ban":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.tempipban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    // This case passes "@7d" rather than "7d" as the sample
                                    // duration.
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "@7d", "@Reason", "tempipban");
                                }
                                return;
                            case "temp ip ban sev":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.tempipban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "@7d", "@Reason", "severity.tempipban");
                                }
                                return;
                            case "temp ip ban no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.tempipbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "tempipbanNoRsn");
                                }
                                return;
                            case "temp ip ban sev no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.tempipbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "severity.tempipbanNoRsn");
                                }
                                return;
                            case "perm ip ban":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.permipban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "@7d", "@Reason", "permipban");
                                }
                                return;
                            case "perm ip ban sev":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.permipban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "@7d", "@Reason", "severity.permipban");
                                }
                                return;
                            case "perm ip ban no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.permipbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "permipbanNoRsn");
                                }
                                return;
                            case "perm ip ban sev no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.severity.permipbanNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %sevnum%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "7d", "@Reason", "severity.permipbanNoRsn");
                                }
                                return;
                            case "mute":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.mute");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason%");
                                    return;
                                }
                                // Comparing the ClickType's name with "MIDDLE" ignoring case
                                // matches the same clicks as the enum comparison used in the other
                                // cases.
                                if(event.getClick().toString().equalsIgnoreCase("MIDDLE")) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "@7d", "@Reason", "mute");
                                }
                                return;
                            case "mute no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.muteNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %duration%");
                                    return;
                                }
                                if(event.getClick().toString().equalsIgnoreCase("MIDDLE")) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), "@7d", "@Reason", "muteNoRsn");
                                }
                                return;
                            case "warn":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.warn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %reason%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    // Warn announcers take no duration, so null is passed in the
                                    // duration position.
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), null, "@Reason", "warn");
                                }
                                return;
                            case "warn no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.warnNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), null, "@Reason", "warnNoRsn");
                                }
                                return;
                            case "kick":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.kick");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff% %reason%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), null, "@Reason", "kick");
                                }
                                return;
                            case "kick no reason":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.kickNoRsn");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), null, "@Reason", "kickNoRsn");
                                }
                                return;
                            case "unban":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.unban");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), null, "@Reason", "unban");
                                }
                                return;
                            case "unmute":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "announcers.unmute");
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%player% %staff%");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    AbstractAnnouncer.getSilentAnnouncer("Victim", player.getName(), null, "@Reason", "unmute");
                                }
                                return;
                        }
                        return;
                    case "messages ":
                        // The message key is everything after the first space, for example
                        // "messages staff notify" gives "staff notify"; matching is exact and
                        // case-sensitive.
                        String descr = localName.substring(localName.indexOf(" ")+1);
                        switch(descr) {
                            case "muted player":
                                    // A left click shows the current text, parsed by
                                    // Utils.parseMessage, and stores the message's config path as
                                    // the edit key. A shift-right click writes a fixed default
                                    // text back, calls plugin.saveConfig() and reopens the
                                    // messages menu.
                                    if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "muted-player");
                                    player.sendMessage("§eCurrent message: " + Utils.parseMessage(plugin.getMsgsConfig().getString("muted-player")));
                                    player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
                                    // Only messages that have placeholders get this extra line
                                    // listing them.
                                    player.sendMessage("§eFormats: §d%timeleft%");
                                }
                                if(event.getClick() == ClickType.SHIFT_RIGHT) {
                                    plugin.getMsgsConfig().set("muted-player", "&cYou are muted! Time remaining: &f%timeleft%");
                                    plugin.saveConfig();
                                    gui = GUIs.createMessagesGui(player);
                                    gui.openGUI();
                                }
                                return;
                            case "unmuted message":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "unmuted-message");
                                    player.sendMessage("§eCurrent message: " + Utils.parseMessage(plugin.getMsgsConfig().getString("unmuted-message")));
                                    player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
                                }
                                if(event.getClick() == ClickType.SHIFT_RIGHT) {
                                    plugin.getMsgsConfig().set("unmuted-message", "&aYou are now unmuted.");
                                    plugin.saveConfig();
                                    gui = GUIs.createMessagesGui(player);
                                    gui.openGUI();
                                }
                                return;
                            case "report successful":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    // For report messages the edit key is the nested path
                                    // "report.<name>", the same path used to read the current
                                    // text.
                                    CBCommand.isEditing.put(player.getName(), "report.report-successful");
                                    player.sendMessage("§eCurrent message: " + Utils.parseMessage(plugin.getMsgsConfig().getString("report.report-successful")));
                                    player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
                                }
                                if(event.getClick() == ClickType.SHIFT_RIGHT) {
                                    plugin.getMsgsConfig().set("report.report-successful", "&aReport successful! The staff team has been notified of your report, please expect a response soon.");
                                    plugin.saveConfig();
                                    gui = GUIs.createMessagesGui(player);
                                    gui.openGUI();
                                }
                                return;
                            case "blacklisted message":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "report.blacklisted-message");
                                    player.sendMessage("§eCurrent message: " + Utils.parseMessage(plugin.getMsgsConfig().getString("report.blacklisted-message")));
                                    player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
                                }
                                if(event.getClick() == ClickType.SHIFT_RIGHT) {
                                    plugin.getMsgsConfig().set("report.blacklisted-message", "&cYou are blacklisted from using the report command.");
                                    plugin.saveConfig();
                                    gui = GUIs.createMessagesGui(player);
                                    gui.openGUI();
                                }
                                return;
                            case "staff notify":
                                if(event.getClick() == ClickType.LEFT) {
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    CBCommand.isEditing.put(player.getName(), "report.staff-notify");
                                    player.sendMessage("§eCurrent message: " + Utils.parseMessage(plugin.getMsgsConfig().getString("report.staff-notify")));
                                    player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
                                    player.sendMessage("§eFormats: §d%reporter% %reported% %report%");
                                }
                                if(event.getClick() == ClickType.SHIFT_RIGHT) {
                                    // The default text contains the %reporter%, %reported% and
                                    // %report% placeholders listed on the left-click path, so a
                                    // reset keeps them available.
                                    plugin.getMsgsConfig().set("report.staff-notify", "&a%reporter% has submitted a report against %reported%! Do /reports show %reported% to look into it. Report: %report%");
                                    plugin.saveConfig();
                                    gui = GUIs.createMessagesGui(player);
                                    gui.openGUI();
                                }
                                return;
                        }
                        return;
                    case "pages ":
                        // descr is the variable declared in the messages case. Its scope is the
                        // whole switch block, so it is reused here, but it has to be assigned
                        // again because that case did not run.
                        descr = localName.substring(localName.indexOf(" ")+1);
                        switch(descr) {
                            case "temp ban page":
                                if(event.getClick() == ClickType.LEFT) {
                                    // Here the edit key is stored before the close is scheduled;
                                    // the other chat-edit branches schedule the close first.
                                    CBCommand.isEditing.put(player.getName(), "pages.tempban");
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%staff% %duration% %reason% %unban-date% %player% %timeleft% /n");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    // A middle click kicks the clicker with the temp-ban page that
                                    // Utils.getBanMsgTest builds for their own uuid. The kick goes
                                    // through the scheduler so it runs on the server thread.
                                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(Utils.getBanMsgTest(Utils.getUuid(player), "temp")));
                                }
                                return;
                            case "perm ban page":
                                if(event.getClick() == ClickType.LEFT) {
                                    CBCommand.isEditing.put(player.getName(), "pages.permban");
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%staff% %duration% %reason% %unban-date% %player% %timeleft% /n");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    // Same as the temp-ban page, but Utils.getBanMsgTest is given
                                    // "perm" to build the permanent-ban page.
                                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(Utils.getBanMsgTest(Utils.getUuid(player), "perm")));
                                }
                                return;
                            case "kick page":
                                if(event.getClick() == ClickType.LEFT) {
                                    CBCommand.isEditing.put(player.getName(), "pages.kick");
                                    Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                                    player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
                                    player.sendMessage("§eFORMATS: §d%staff% %reason% %player% /n");
                                    return;
                                }
                                if(event.getClick() == ClickType.MIDDLE) {
                                    // The kick-page test passes true and three nulls to
                                    // KickCommand.getKickMsg rather than a real staff name, reason
                                    // and player.
                                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(KickCommand.getKickMsg(true, null, null, null)));
                                }
                                return;
                        }
                        return;
                    case "list ":
                        // Paging items are named "list next" and "list prev". Both change the page
                        // on the open ListGUI and reopen it, so they require the click to come
                        // from a list menu.
                        if(localName.split(" ")[1].equalsIgnoreCase("next")) {
                            guiList.nextPage();
                            guiList.openGUI();
                            return;
                        }
                        if(localName.split(" ")[1].equalsIgnoreCase("prev")) {
                            guiList.prevPage();
                            guiList.openGUI();
                            return;
                        }
                        return;
                }
            } catch(IndexOutOfBoundsException e) {}
            // Reached when the first word matched no case, including names without a space (e.g.
            // "severities") and names whose first word is not a route key (e.g. "back to main
            // menu"), or when an index error left the first switch. Lower-casing makes these fixed
            // names case-insensitive.
            switch(localName.toLowerCase()) {
                // Both names open a freshly built severity list instead of reusing the current
                // menu.
                case "severities":
                case "back to severity list":
                    guiList = GUIs.createSevList(player);
                    guiList.openGUI();
                    return;
                case "back to main menu":
                    gui = GUIs.createMainMenu(player);
                    gui.openGUI();
                    return;
                // Like the "archive list" route, the list opens first and its entries are then
                // supplied through bukkitRunListAsync.
                case "back to archived players":
                    guiList = GUIs.createPlayerArchivesList(player);
                    guiList.openGUI();
                    guiList.bukkitRunListAsync(GUIItems.getArchivedPlayersWithSkin());
                    return;
                // Rebuilds the reported-players list and then passes in the players from
                // GUIItems.getReportedPlayersWithSkins.
                case "back to reports list":
                    guiList = GUIs.createReportedPlayersList(player);
                    guiList.openGUI();
                    guiList.bukkitRunListAsync(GUIItems.getReportedPlayersWithSkins());
                    return;
                // SevCommand.addSeverity is called with no number; the new entry appears once the
                // open list is refreshed with the current severity items, so this item has to sit
                // inside the severity ListGUI.
                case "add a severity":
                    SevCommand.addSeverity();
                    // The admin permission check decides which severity items are built for this
                    // viewer.
                    guiList.updateList(GUIItems.getSevItems(player.hasPermission("custombansplus.admin")));
                    return;
                case "edit pages":
                    // A 27-slot menu has three rows of nine, so slots 11 to 15 are the middle five
                    // of the centre row, with fillers between the three page buttons.
                    gui = new GUI(player, 27, "§2§lEdit Pages", GUIItems.backItemMain(), true);
                    gui.clearGUIPanes();
                    gui.setItem(11, GUIItems.tempBanPageItem());
                    gui.setItem(12, GUIItems.fillerItem());
                    gui.setItem(13, GUIItems.permBanPageItem());
                    gui.setItem(14, GUIItems.fillerItem());
                    gui.setItem(15, GUIItems.kickPageItem());
                    gui.openGUI();
                    return;
                case "edit announcers":
                    // A 36-slot menu has four rows of nine. Slots 11–15 and 20–26 fill the two
                    // inner rows, and slot 35 is the bottom-right corner, which holds the switch
                    // to the no-reason announcers.
                    gui = new GUI(player, 36, "§5§lEdit Announcers", GUIItems.backItemMain(), true);
                    gui.clearGUIPanes();
                    gui.setItem(23, GUIItems.unbanAnnouncerItem());
                    gui.setItem(24, GUIItems.unmuteAnnouncerItem());
                    gui.setItem(11, GUIItems.tempBanAnnouncerItem());
                    gui.setItem(12, GUIItems.tempIpBanAnnouncerItem());
                    gui.setItem(13, GUIItems.muteAnnouncerItem());
                    gui.setItem(14, GUIItems.warnAnnouncerItem());
                    gui.setItem(15, GUIItems.kickAnnouncerItem());
                    gui.setItem(25, GUIItems.fillerItem());
                    gui.setItem(26, GUIItems.sevAnnsItem());
                    gui.setItem(20, GUIItems.permBanAnnouncerItem());
                    gui.setItem(21, GUIItems.permIpBanAnnouncerItem());
                    gui.setItem(35, GUIItems.annsNoRsnItem());
                    gui.openGUI();
                    return;
                case "sev announcers":
                    // Severity announcers use the same grid. Slots 26 and 35 link to the no-reason
                    // announcers and the regular announcers, so all three announcer menus link to
                    // one another.
                    gui = new GUI(player, 36, "§5§lEdit Severity Announcers", GUIItems.backItemMain(), true);
                    gui.clearGUIPanes();
                    gui.setItem(23, GUIItems.permBanSevNoRsnAnnouncerItem());
                    gui.setItem(24, GUIItems.permIpBanSevNoRsnAnnouncerItem());
                    gui.setItem(14, GUIItems.tempBanSevNoRsnAnnouncerItem());
                    gui.setItem(15, GUIItems.tempIpBanSevNoRsnAnnouncerItem());
                    gui.setItem(20, GUIItems.permBanSevAnnouncerItem());
                    gui.setItem(21, GUIItems.permIpBanSevAnnouncerItem());
                    gui.setItem(25, GUIItems.fillerItem());
                    gui.setItem(26, GUIItems.annsNoRsnItem());
                    gui.setItem(35, GUIItems.annsItem());
                    gui.setItem(11, GUIItems.tempBanSevAnnouncerItem());
                    gui.setItem(12, GUIItems.tempIpBanSevAnnouncerItem());
                    gui.openGUI();
                    return;
                case "no reason announcers":
                    // This menu passes false as the last constructor argument, where the other
                    // hand-built menus pass true.
                    gui = new GUI(player, 36, "§5§lEdit No Reason Announcers", GUIItems.backItemMain(), false);
                    gui.clearGUIPanes();
                    gui.setItem(11, GUIItems.tempBanNoRsnAnnouncerItem());
                    gui.setItem(12, GUIItems.tempIpBanNoRsnAnnouncerItem());
                    gui.setItem(13, GUIItems.muteNoRsnAnnouncerItem());
                    gui.setItem(14, GUIItems.warnNoRsnAnnouncerItem());
                    gui.setItem(15, GUIItems.kickNoRsnAnnouncerItem());
                    gui.setItem(20, GUIItems.permBanNoRsnAnnouncerItem());
                    gui.setItem(21, GUIItems.permIpBanNoRsnAnnouncerItem());
                    gui.setItem(26, GUIItems.sevAnnsItem());
                    gui.setItem(35, GUIItems.annsItem());
                    gui.openGUI();
                    return;
                case "edit messages":
                    gui = GUIs.createMessagesGui(player);
                    gui.openGUI();
                    return;
                case "misc":
                    // Three-slot middle row again: default reason, history purge and alts purge,
                    // with fillers between them.
                    gui = new GUI(player, 27, "§2§lMiscellaneous", GUIItems.backItemMain(), true);
                    gui.clearGUIPanes();
                    gui.setItem(11, GUIItems.defReasonItem());
                    gui.setItem(12, GUIItems.fillerItem());
                    gui.setItem(13, GUIItems.purgeHistItem());
                    gui.setItem(14, GUIItems.fillerItem());
                    gui.setItem(15, GUIItems.purgeAltsItem());
                    gui.openGUI();
                    return;
                // Only a left click starts the chat edit of "defaults.reason". Any other click
                // reaches the break and the thread ends with no action.
                case "default reason":
                    if(event.getClick() == ClickType.LEFT) {
                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                        CBCommand.isEditing.put(player.getName(), "defaults.reason");
                        player.sendMessage("§eType in the new default reason you want down below. Type \"cancel\" to cancel action.");
                        return;
                    }
                    break;
                // Only shift-right purges the histories through DbMethods.clearHistories. For any
                // other click the case has no break and falls into "alts histories", whose
                // shift-right test also fails, so nothing happens.
                case "punishment histories":
                    if(event.getClick() == ClickType.SHIFT_RIGHT) {
                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                        DbMethods.clearHistories(player);
                        player.sendMessage("§ePlayer Histories has been purged.");
                        return;
                    }
                // Shift-right calls Cache.refreshPlayerCaches and then confirms to the player that
                // the accounts list was optimized; other clicks do nothing.
                case "alts histories":
                    if(event.getClick() == ClickType.SHIFT_RIGHT) {
                        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
                        Cache.refreshPlayerCaches();
                        player.sendMessage("§eAccounts list has been optimized.");
                        return;
                    }
            }
                
        }).start();
    }

}
