package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;

/**
 * Metrics, bank villagers, bank signs and interest, by typed lines.
 */
class WorldTest extends ServerTestBase {

    private String read(String name) throws IOException {
        return Files.readString(dataFolder().toPath().resolve(name));
    }

    /** The online player creates accounts with these names and deposits the money into the first. */
    private void accounts(String p, String money, String... names) {
        List<String> lines = new ArrayList<>(List.of("perm " + p + " bank.virtual", "money " + p + " " + money));
        for (String name : names) {
            lines.addAll(List.of(p + " /bank virtual", p + " click 26", p + " chat " + name));
        }
        lines.addAll(List.of(p + " /bank virtual", p + " click 9", p + " click 14", p + " click 17", p + " click 40", p + " close"));
        assertTrue(run(lines.toArray(new String[0])).contains("You deposited "));
    }

    private Class<?> interestManager() throws ClassNotFoundException {
        return server.pluginClassLoader().loadClass("com.elravio.bankplugin.managers.InterestManager");
    }

    /** No typed line makes a day pass: the next realtime payout is set an hour back. */
    private void payoutAnHourAgo() throws ReflectiveOperationException {
        Calendar past = new GregorianCalendar();
        past.add(Calendar.HOUR_OF_DAY, -1);
        interestManager().getField("nextPayout").set(null, past);
    }

    private List<Villager> villagers() {
        List<Villager> result = new ArrayList<>();
        for (Entity entity : server.getWorld("world").getEntities()) {
            if (entity instanceof Villager) result.add((Villager) entity);
        }
        return result;
    }

    @Test
    void bankVillager() throws IOException {
        config("bankvillager-name", "'&bTeller'");
        start();
        String out = run("join alice", "op alice", "alice tp 10 64 10", "alice /bank createvillager");
        assertTrue(out.contains("[alice] §8[§6Bank§8] §2§aBank villager created at your location."), out);
        assertEquals(1, villagers().size());
        Villager villager = villagers().get(0);
        assertEquals("§bTeller", villager.getCustomName());
        assertFalse(villager.hasAI());
        assertEquals(10, villager.getLocation().getX());
        assertTrue(run("alice interact", "alice inv").contains("inventory §6Choose a bank account"));
        assertTrue(run("alice close", "alice damage").contains("villager was not hurt"));

        // killed: back after syncvillagers
        assertTrue(run("kill villager", "alice interact").contains("no entity within 5 blocks"));
        assertTrue(run("alice /bank syncvillagers").contains("Bank villagers synchronised."));
        assertEquals(1, villagers().size());
        villager = villagers().get(0);
        assertTrue(run("alice interact", "alice inv").contains("inventory §6Choose a bank account"));

        // moved: no bank there, and syncvillager (alias) puts it back
        villager.teleport(new Location(server.getWorld("world"), 13, 64, 10));
        assertTrue(run("alice close", "alice interact", "alice inv").contains("no inventory open"));
        run("alice /bank syncvillager");
        assertEquals(10, villager.getLocation().getX());
        // moved and then killed: still brought back
        villager.teleport(new Location(server.getWorld("world"), 13, 64, 10));
        run("kill villager", "alice /bank syncvillagers");
        assertEquals(1, villagers().size());
        villager = villagers().get(0);
        assertEquals(10, villager.getLocation().getX());
        // created again at the same place: the saved one is kept, so a stop and start finds that
        // villager again and spawns none twice
        run("alice /bank createvillager");
        server.stop();
        start();
        assertEquals(List.of(villager.getUniqueId()), villagers().stream().map(Entity::getUniqueId).toList());
        assertTrue(run("join alice", "alice tp 10 64 10", "alice interact", "alice inv").contains("inventory §6Choose a bank account"));

        // deletevillager: only within 3 blocks
        assertTrue(run("alice close", "alice tp 14 64 10", "alice /bank deletevillager").contains("§a0 bank villager(s) removed."));
        assertTrue(run("alice tp 12 64 12", "alice /bank deletevillager").contains("§a1 bank villager(s) removed."));
        assertEquals(0, villagers().size());
        assertFalse(read("villagers.json").contains("UUID"));
        server.stop();
        start();
        assertEquals(0, villagers().size());
    }

    @Test
    void bankVillagerWhileStoreOffline() throws IOException {
        // a file named Local where the file store wants its folder: the store cannot connect
        dataFolder().mkdirs();
        Files.createFile(dataFolder().toPath().resolve("Local"));
        start();
        String out = run("join alice", "op alice", "alice /bank createvillager", "alice interact", "alice inv");
        assertTrue(out.contains("[alice] §8[§6Bank§8] §2§cThe bank is not available right now: no connection to the database."), out);
        assertTrue(out.contains("no inventory open"), out);
    }

    @Test
    void bankSigns() throws IOException {
        config("banksigns-update-interval", "40", "enable-interest", "true");
        start();
        String out = run("join alice", "join bob", "bob sign 5 64 5 bank|interestrate||");
        assertTrue(out.contains("[bob] §8[§6Bank§8] §2§cYou don't have permission to do that!"), out);
        assertFalse(read("signs.json").contains("INTERESTRATE"));

        out = run("perm alice bank.create.sign", "alice sign 5 64 5 bank|interestrate||", "look 5 64 5");
        assertTrue(out.contains("§aBank sign placed.") && out.contains("sign 5 64 5: §8[§6Bank§8] §2|§7waiting...||"), out);
        assertTrue(run("tick 5", "look 5 64 5").contains("|§6Next payout:|"));
        assertTrue(run("alice sign 9 64 5 bank|foo||").contains("§cUnknown sign type on line 2!"));
        assertTrue(run("alice sign 9 64 5 bank|accounttogo||").contains("§cAn accounttogo sign needs static or dynamic on line 3!"));

        // globalbalance: the sum of all accounts (cents kept), redrawn on the interval
        assertTrue(run("alice sign 6 64 5 bank|globalbalance||", "tick 5", "look 6 64 5").contains("§6Global balance|0.00|§7---|0.00"));
        accounts("alice", "1000.5", "Savings", "Second");
        assertTrue(run("tick 40", "look 6 64 5").contains("§6Global balance|0.00|§21000.50|1000.50"));

        // dynamic: cycles through the clicker's accounts on the interval
        run("alice sign 7 64 5 bank|accounttogo|dynamic|public");
        assertTrue(run("tick 5", "look 7 64 5").contains("|§6waiting...|"));
        assertTrue(run("alice rightclick 7 64 5", "look 7 64 5").contains("§21/2|alice|1000.50|§6Savings"));
        assertTrue(run("tick 40", "look 7 64 5").contains("§22/2|alice|0.00|§6Second"));
        out = run("tick 40", "look 7 64 5", "tick 40", "look 7 64 5");
        assertTrue(out.matches("(?s).*§21/2\\|alice\\|1000.50\\|§6Savings.*§22/2\\|alice.*"), out);

        // static private: only the owner chooses the account it shows
        out = run("alice sign 8 64 5 bank|accounttogo|static|private", "bob rightclick 8 64 5", "bob inv");
        assertTrue(out.contains("§eLine 4 is not public, so the sign is private.") && out.contains("no inventory open"), out);
        assertTrue(run("alice rightclick 8 64 5", "alice inv").contains("slot 10: BOOK §6Second"));
        assertTrue(run("alice click 9", "look 8 64 5").contains("sign 8 64 5: §6Savings||alice|1000.50"));

        // breaking: the owner may, another player only with bank.break.sign
        out = run("bob break 8 64 5", "look 8 64 5");
        assertTrue(out.contains("[bob] §8[§6Bank§8] §2§cYou don't have permission to do that!") && out.contains("§6Savings||alice"), out);
        assertTrue(run("alice break 6 64 5", "look 6 64 5").contains("§aBank sign removed.\n[server] no sign at 6 64 5"));

        // a stop and start keeps the signs, their owner, clicker and chosen account (the dynamic
        // sign showed 2/2 at the stop)
        server.stop();
        start();
        out = run("join alice", "join bob", "tick 5", "look 7 64 5", "look 8 64 5", "bob break 8 64 5");
        assertTrue(out.contains("§21/2|alice|1000.50|§6Savings") && out.contains("§6Savings||alice|1000.50"), out);
        assertTrue(out.contains("§cYou don't have permission to do that!"), out);
        out = run("perm bob bank.break.sign", "bob break 8 64 5", "look 8 64 5");
        assertTrue(out.contains("[bob] §8[§6Bank§8] §2§aBank sign removed.") && out.contains("no sign at 8 64 5"), out);
        String signs = read("signs.json");
        assertTrue(signs.contains("INTERESTRATE") && signs.contains("ACCOUNTTOGO"), signs);
        assertFalse(signs.contains("GLOBALBALANCE") || signs.contains("STATIC"), signs);

        // the first saved sign's block is gone without a break event (an explosion): only that
        // entry is dropped at the next start, the others load and stay in signs.json
        run("alice sign 6 64 5 bank|globalbalance||");
        JsonObject first = JsonParser.parseString(read("signs.json")).getAsJsonObject().getAsJsonArray("signs").get(0).getAsJsonObject();
        server.getWorld("world").getBlockAt(first.get("x").getAsInt(), first.get("y").getAsInt(), first.get("z").getAsInt()).setType(Material.AIR);
        server.stop();
        start();
        run("join alice", "alice sign 9 64 5 bank|globalbalance||");
        assertEquals(3, count(read("signs.json"), "\"signType\""), read("signs.json"));

        // topbalance: saved without an animation; a click does nothing, and its owner breaks it
        run("alice sign 10 64 5 bank|topbalance||", "alice rightclick 10 64 5");
        assertTrue(read("signs.json").contains("TOPBALANCE"));
        assertTrue(run("alice break 10 64 5").contains("§aBank sign removed."));
        assertFalse(read("signs.json").contains("TOPBALANCE"));
    }

    @Test
    void realtimeInterest() throws Exception {
        config("enable-interest", "true", "interest-type", "realtime", "realtime-interestrate", "0.2");
        start();
        run("join alice");
        accounts("alice", "1000", "Savings", "Empty");
        run("tick 1200");
        assertEquals(0, count(read("Local/transactions.json"), "\"INTEREST\""));

        payoutAnHourAgo();
        run("tick 1200");
        String transactions = read("Local/transactions.json");
        assertEquals(1, count(transactions, "\"INTEREST\""), transactions);
        assertTrue(transactions.contains("\"TransactionValue\": 2.0,"), transactions);
        assertTrue(read("Local/bankaccounts.json").contains("\"Balance\": 1002.0"));

        // paid once: the next payout is a day later
        run("tick 1200");
        assertEquals(1, count(read("Local/transactions.json"), "\"INTEREST\""));

        // a mistyped realtime-fixedtime: the default midnight (23:59) is used, and the check runs
        server.stop();
        edit("config.yml", "realtime-fixedtime: midnight", "realtime-fixedtime: 6pm");
        assertTrue(startLog().contains("realtime-fixedtime! Value have to be in format hh:mm without PM/AM! Set to default value: midnight"));
        String out = run("join alice", "op alice", "alice sign 5 64 5 bank|interestrate||", "tick 5", "look 5 64 5");
        assertTrue(out.contains("|§6Next payout:|") && out.contains(" 23:59:00 "), out);
        payoutAnHourAgo();
        run("tick 1200");
        assertEquals(2, count(read("Local/transactions.json"), "\"INTEREST\""));
    }

    @Test
    @SuppressWarnings("unchecked")
    void playtimeInterest() throws Exception {
        config("enable-interest", "true", "interest-type", "playtime", "playtime-circle", "60", "playtime-interestrate", "0.05");
        start();
        run("join alice", "join bob");
        accounts("alice", "1000", "Savings", "Empty");
        accounts("bob", "500", "Bobs");
        // no whole cycle played: nothing is paid
        run("quit bob");
        assertEquals(0, count(read("Local/transactions.json"), "\"INTEREST\""));

        // one cycle (61 minutes) played: balance * ((1 + rate / 100)^1 - 1) = 0.50 on 1000; no
        // typed line makes time pass, so the join time is set back
        Field joinTime = interestManager().getDeclaredField("joinTime");
        joinTime.setAccessible(true);
        ((Map<Object, Long>) joinTime.get(null)).replaceAll((player, time) -> time - 61 * 60 * 1000);
        run("quit alice");
        String transactions = read("Local/transactions.json");
        assertEquals(1, count(transactions, "\"INTEREST\""), transactions);
        assertTrue(transactions.contains("\"TransactionValue\": 0.5,"), transactions);
        assertTrue(read("Local/bankaccounts.json").contains("\"Balance\": 1000.5"));
    }

    @Test
    void metricsCharts() {
        start();
        run("join alice");
        accounts("alice", "1000", "Savings", "Second");
        String out = run("tick 100");
        assertTrue(out.contains("[console] Metrics: transactions = 1"), out);
        assertTrue(out.contains("[console] Metrics: bankaccounts = 2"), out);
    }
}
