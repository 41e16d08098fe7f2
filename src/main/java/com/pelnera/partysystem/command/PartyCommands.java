/*
 * Registers the chat commands for a party system and maps each one to a small handler that turns
 * the command source into a ServerPlayer and passes the work to the PartyManager singleton. Most
 * handlers return 1 when the call finishes and 0 when any exception is thrown, including the one
 * raised when the source is not a player. The accept/deny handlers that take a name choose between
 * the join-request path and the invite path. List, info, join-by-leader and ping also read party
 * or world state here before delegating. Two operator-only handlers read and write the invite-all
 * flag in PartyConfig.SERVER.
 */
package com.pelnera.partysystem.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.SyncPartyDataPacket;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Party-related commands
 */
public class PartyCommands {
    
    /**
     * Builds three roots: /party with its subcommands, /pc and /partychat for party chat, and
     * /solsparty, which is limited to permission level 2 by requires. Invite takes an
     * EntityArgument, so its target must resolve to a player entity. Kick, promote, accept, deny,
     * request and join take a plain word and hand the raw name on. Bare /party runs openPartyGUI.
     * Accept and deny run without a name as well as with one. Each pvp/private/sharedexp on/off
     * literal pair maps to a fixed setting key and boolean.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Main party command
        dispatcher.register(Commands.literal("party")
            .executes(ctx -> openPartyGUI(ctx.getSource()))
            .then(Commands.literal("create")
                .executes(ctx -> createParty(ctx.getSource())))
            .then(Commands.literal("leave")
                .executes(ctx -> leaveParty(ctx.getSource())))
            .then(Commands.literal("invite")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> invitePlayer(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
            .then(Commands.literal("kick")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(ctx -> kickPlayer(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("promote")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(ctx -> transferLeadership(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("accept")
                .executes(ctx -> acceptInvite(ctx.getSource()))
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(ctx -> acceptTarget(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("deny")
                .executes(ctx -> denyInvite(ctx.getSource()))
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(ctx -> denyTarget(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("list")
                .executes(ctx -> listParties(ctx.getSource())))
            .then(Commands.literal("info")
                .executes(ctx -> partyInfo(ctx.getSource())))
            .then(Commands.literal("request")
                .then(Commands.argument("leader", StringArgumentType.word())
                    .executes(ctx -> requestJoin(ctx.getSource(), StringArgumentType.getString(ctx, "leader")))))
            .then(Commands.literal("join")
                .then(Commands.argument("leader", StringArgumentType.word())
                    .executes(ctx -> joinParty(ctx.getSource(), StringArgumentType.getString(ctx, "leader")))))
            .then(Commands.literal("ping")
                .executes(ctx -> pingLocation(ctx.getSource())))
            .then(Commands.literal("settings")
                .then(Commands.literal("pvp")
                    .then(Commands.literal("on")
                        .executes(ctx -> setSetting(ctx.getSource(), "pvp", true)))
                    .then(Commands.literal("off")
                        .executes(ctx -> setSetting(ctx.getSource(), "pvp", false))))
                .then(Commands.literal("private")
                    .then(Commands.literal("on")
                        .executes(ctx -> setSetting(ctx.getSource(), "private", true)))
                    .then(Commands.literal("off")
                        .executes(ctx -> setSetting(ctx.getSource(), "private", false))))
                .then(Commands.literal("sharedexp")
                    .then(Commands.literal("on")
                        .executes(ctx -> setSetting(ctx.getSource(), "sharedexp", true)))
                    .then(Commands.literal("off")
                        .executes(ctx -> setSetting(ctx.getSource(), "sharedexp", false))))));
        
        // Party chat shortcuts
        dispatcher.register(Commands.literal("pc")
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> sendPartyChat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));
        
        // Same handler as /pc under a longer name; greedyString takes the rest of the input,
        // spaces included, as the message.
        dispatcher.register(Commands.literal("partychat")
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> sendPartyChat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));
        
        // OP commands
        dispatcher.register(Commands.literal("solsparty")
            .requires(source -> source.hasPermission(2)) // OP level 2
            .then(Commands.literal("inviteall_feature")
                .executes(ctx -> showInviteAllFeature(ctx.getSource()))
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                    .executes(ctx -> setInviteAllFeature(ctx.getSource(), BoolArgumentType.getBool(ctx, "enabled"))))));
    }
    
    /**
     * Pushes the caller's current party data to their client before sending the menu notice, so
     * the client has fresh state to show.
     */
    private static int openPartyGUI(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Party party = PartyManager.getInstance().getPlayerParty(player.getUUID());
            
            // Send party data to client
            if (party != null) {
                // Skipped when the caller has no party, so a partyless player gets only the chat
                // notice and no sync packet.
                PartyNetwork.sendToPlayer(player, new SyncPartyDataPacket(party));
            }
            
            player.sendSystemMessage(Component.literal("[Party] Opening party menu...").withStyle(ChatFormatting.GRAY));
            return 1;
        } catch (Exception e) {
            // Any failure, such as a console source with no player, is swallowed and gives a
            // result of 0 with no error text.
            return 0;
        }
    }
    
    /**
     * Returns 1 whenever createParty does not throw; any outcome the manager reports in another
     * way is not checked here.
     */
    private static int createParty(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().createParty(player);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    private static int leaveParty(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().leaveParty(player);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    private static int invitePlayer(CommandSourceStack source, ServerPlayer target) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().invitePlayer(player, target);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * The kick target is a raw name, so it is not limited to online entities; resolving the name
     * is left to the manager.
     */
    private static int kickPlayer(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().kickPlayer(player, targetName);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Bound to /party promote; passes the new leader's name on unchanged.
     */
    private static int transferLeadership(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().transferLeadership(player, targetName);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * The no-argument form of /party accept; choosing which invite is meant is left to the
     * manager.
     */
    private static int acceptInvite(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().acceptInvite(player);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    private static int denyInvite(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().denyInvite(player);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Decides what "/party accept <name>" means. Example: leader Alice runs it with Bob; if Alice
     * leads her party, Bob is online and the party holds a join request from Bob, Bob's request is
     * accepted. In every other case, for instance when Alice has no party or Bob is offline, it is
     * treated as accepting an invite that Bob sent to Alice.
     */
    private static int acceptTarget(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager manager = PartyManager.getInstance();
            Party party = manager.getPlayerParty(player.getUUID());

            ServerPlayer maybeRequester = null;
            // getServer can be null, so the lookup is guarded and maybeRequester stays null, which
            // forces the invite path.
            if (player.getServer() != null) {
                // getPlayerByName only finds online players, so a request from an offline player
                // cannot be matched here.
                maybeRequester = player.getServer().getPlayerList().getPlayerByName(targetName);
            }

            // The null check on party comes first so isLeader is never called on null, and
            // maybeRequester is checked before its UUID is read.
            if (party != null && party.isLeader(player.getUUID()) && maybeRequester != null && party.hasJoinRequest(maybeRequester.getUUID())) {
                // Unlike the simple handlers, the manager's boolean is passed on as the result: 1
                // for true, 0 for false.
                return manager.acceptJoinRequest(player, targetName) ? 1 : 0;
            } else {
                return manager.acceptInvite(player, targetName) ? 1 : 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same rule as acceptTarget: a leader with a pending request from the named online player
     * denies that request; otherwise the name is read as an inviter whose invite is declined.
     */
    private static int denyTarget(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager manager = PartyManager.getInstance();
            Party party = manager.getPlayerParty(player.getUUID());

            ServerPlayer maybeRequester = null;
            if (player.getServer() != null) {
                maybeRequester = player.getServer().getPlayerList().getPlayerByName(targetName);
            }

            if (party != null && party.isLeader(player.getUUID()) && maybeRequester != null && party.hasJoinRequest(maybeRequester.getUUID())) {
                return manager.denyJoinRequest(player, targetName) ? 1 : 0;
            } else {
                return manager.denyInvite(player, targetName) ? 1 : 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Calls acceptJoinRequest directly with no leader or request checks here and ignores its
     * boolean, so success reads as 1.
     */
    private static int acceptJoinRequest(CommandSourceStack source, String requesterName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().acceptJoinRequest(player, requesterName);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Direct counterpart for denying; the manager's result is likewise ignored.
     */
    private static int denyJoinRequest(CommandSourceStack source, String requesterName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().denyJoinRequest(player, requesterName);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Shows every party the manager holds, private ones included, marked by a tag and a colour
     * rather than hidden.
     */
    private static int listParties(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager manager = PartyManager.getInstance();
            
            player.sendSystemMessage(Component.literal("=== Available Parties ===").withStyle(ChatFormatting.GOLD));
            
            for (Party party : manager.getAllParties()) {
                String privacy = party.isPrivate() ? "[PRIVATE]" : "[PUBLIC]";
                ChatFormatting privacyColor = party.isPrivate() ? ChatFormatting.RED : ChatFormatting.GREEN;
                // Example line: a leader named Steve with 2 of 5 slots filled gives "Steve's Party
                // [PUBLIC] - 2/5" in green, or red with [PRIVATE].
                player.sendSystemMessage(Component.literal(party.getLeaderName() + "'s Party " + privacy + " - " + party.getMemberCount() + "/" + party.getMaxSize())
                    .withStyle(privacyColor));
            }
            
            // Checked after the loop, so an empty list shows the header followed by this notice.
            if (manager.getAllParties().isEmpty()) {
                player.sendSystemMessage(Component.literal("No parties available.").withStyle(ChatFormatting.GRAY));
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    private static int partyInfo(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Party party = PartyManager.getInstance().getPlayerParty(player.getUUID());
            
            // No party: the player is told so, and the result is 0 rather than 1.
            if (party == null) {
                player.sendSystemMessage(Component.literal("[Party] You are not in a party!").withStyle(ChatFormatting.RED));
                return 0;
            }
            
            player.sendSystemMessage(Component.literal("=== " + party.getLeaderName() + "'s Party ===").withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.literal("Members: " + party.getMemberCount() + "/" + party.getMaxSize()).withStyle(ChatFormatting.WHITE));
            // Each setting line picks its text and colour from the same getter. For Private the
            // colours are reversed: YES is red and NO is green.
            player.sendSystemMessage(Component.literal("PvP: " + (party.isPvpEnabled() ? "ON" : "OFF")).withStyle(party.isPvpEnabled() ? ChatFormatting.GREEN : ChatFormatting.RED));
            player.sendSystemMessage(Component.literal("Private: " + (party.isPrivate() ? "YES" : "NO")).withStyle(party.isPrivate() ? ChatFormatting.RED : ChatFormatting.GREEN));
            player.sendSystemMessage(Component.literal("Shared EXP: " + (party.isSharedExpEnabled() ? "ON" : "OFF")).withStyle(party.isSharedExpEnabled() ? ChatFormatting.GREEN : ChatFormatting.RED));
            player.sendSystemMessage(Component.literal("--- Members ---").withStyle(ChatFormatting.YELLOW));
            
            // Example lines: "  - Alex [Leader]" for the leader, "  - Sam (Offline)" for an
            // offline member.
            for (PartyMember member : party.getMembers()) {
                String status = member.isLeader() ? " [Leader]" : "";
                String online = member.isOnline() ? "" : " (Offline)";
                player.sendSystemMessage(Component.literal("  - " + member.getPlayerName() + status + online).withStyle(ChatFormatting.WHITE));
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Finds a party by case-insensitive leader name and asks the manager to file a join request by
     * that party's id.
     */
    private static int requestJoin(CommandSourceStack source, String leaderName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager manager = PartyManager.getInstance();
            
            // Find party by leader name
            for (Party party : manager.getAllParties()) {
                // The first party in iteration order whose leader name matches is used, so "steve"
                // and "Steve" reach the same party.
                if (party.getLeaderName().equalsIgnoreCase(leaderName)) {
                    manager.requestToJoin(player, party.getPartyId());
                    return 1;
                }
            }
            
            player.sendSystemMessage(Component.literal("[Party] No party found with leader: " + leaderName).withStyle(ChatFormatting.RED));
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Same leader-name search as requestJoin, but it joins directly and only for public parties.
     */
    private static int joinParty(CommandSourceStack source, String leaderName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager manager = PartyManager.getInstance();
            
            // Find party by leader name
            for (Party party : manager.getAllParties()) {
                if (party.getLeaderName().equalsIgnoreCase(leaderName)) {
                    // Private parties are refused here before the manager is called, and the
                    // message points the player to /party request.
                    if (party.isPrivate()) {
                        player.sendSystemMessage(Component.literal("[Party] This party is private! Use /party request " + leaderName).withStyle(ChatFormatting.RED));
                        return 0;
                    }
                    manager.joinPublicParty(player, party.getPartyId());
                    return 1;
                }
            }
            
            player.sendSystemMessage(Component.literal("[Party] No party found with leader: " + leaderName).withStyle(ChatFormatting.RED));
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Picks a ping point: the block the player looks at within 100 blocks, or else the player's
     * own position.
     */
    private static int pingLocation(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            
            // Get target position (where player is looking, max 100 blocks)
            double x = player.getX();
            double y = player.getY();
            double z = player.getZ();
            
            // Try to get what player is looking at
            HitResult hit = player.pick(100.0, 1.0f, false);
            // Only a BLOCK hit changes the point. A miss keeps the player's feet position, and any
            // non-block type does the same.
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) hit;
                // Moves the point to the centre of the block's top face; a block at (10, 64, -3)
                // gives (10.5, 65, -2.5).
                x = blockHit.getBlockPos().getX() + 0.5;
                y = blockHit.getBlockPos().getY() + 1;
                z = blockHit.getBlockPos().getZ() + 0.5;
            }
            
            PartyManager.getInstance().sendPing(player, x, y, z);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Turns a setting key into one updatePartySettings call. The value goes in the slot for that
     * setting (pvp, private, sharedexp) and null goes in the other two.
     */
    private static int setSetting(CommandSourceStack source, String setting, boolean value) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager manager = PartyManager.getInstance();
            
            // No default case: an unknown key calls nothing and still returns 1; register only
            // ever passes the three keys handled here.
            switch (setting) {
                case "pvp" -> manager.updatePartySettings(player, value, null, null);
                case "private" -> manager.updatePartySettings(player, null, value, null);
                case "sharedexp" -> manager.updatePartySettings(player, null, null, value);
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Shared by /pc and /partychat; the whole greedy message goes to the manager as one string.
     */
    private static int sendPartyChat(CommandSourceStack source, String message) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PartyManager.getInstance().sendPartyChat(player, message);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
    
    // OP Commands
    private static int showInviteAllFeature(CommandSourceStack source) {
        // Reads the live config value; there is no player lookup, so console and command blocks
        // that pass the permission check can use it.
        boolean enabled = PartyConfig.SERVER.inviteAllFeatureEnabled.get();
        // Passing false to sendSuccess shows the reply only to the caller and does not broadcast
        // it to other operators.
        source.sendSuccess(() -> Component.literal("[Party] Invite All feature is currently " + (enabled ? "ENABLED" : "DISABLED") + ".")
            .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        return 1;
    }
    
    private static int setInviteAllFeature(CommandSourceStack source, boolean enabled) {
        // Writes the config value directly. The true passed to sendSuccess below broadcasts the
        // change to other operators as an admin action.
        PartyConfig.SERVER.inviteAllFeatureEnabled.set(enabled);
        source.sendSuccess(() -> Component.literal("[Party] Invite All feature set to " + (enabled ? "ENABLED" : "DISABLED") + ". When disabled, only Server Admins can use Invite All.")
            .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        return 1;
    }
}
