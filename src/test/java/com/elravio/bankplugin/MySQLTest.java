/*
 * Runs the bank against a live MariaDB named by the BANK_MYSQL_* environment variables, and reads
 * its tables back over JDBC to check what the plugin stored. Before each test MariaDB is started
 * and both tables dropped, so the plugin creates them anew. After each test MariaDB is started
 * again, since some tests stop it to make the store fail. writeConfig points config.yml at the
 * database before start. rows, dbRows and fileRows turn table rows and the file store's JSON into
 * the same sorted "|"-joined lines, so the two stores can be compared after a sync.
 */
package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MySQL store against the MariaDB named by BANK_MYSQL_* (.ci/run starts it): the bank jobs,
 * /bank sync, sql.log, /bank connect and the reconnect task. Skipped when BANK_MYSQL_HOST is unset.
 */
class MySQLTest extends ServerTestBase {
    /**
     * Name-based ids from uuid(), as the server gives these names, used wherever rows or files
     * name a player.
     */
    private static final String ALICE = uuid("alice");
    private static final String BOB = uuid("bob");
    private static final String CAROL = uuid("carol");

    @BeforeAll
    static void needsDatabase() {
        // Every test in the class is skipped when no database host is given.
        Assumptions.assumeTrue(System.getenv("BANK_MYSQL_HOST") != null, "BANK_MYSQL_HOST is not set");
    }

    /** MariaDB is up again after every test, also after one that failed while it was stopped. */
    @AfterEach
    void databaseUp() throws Exception {
        mariadb("start");
    }

    @BeforeEach
    void emptyTables() throws Exception {
        mariadb("start");
        // One statement drops both tables, and the plugin creates them again when it starts.
        sql("DROP TABLE IF EXISTS bankaccounts, transactions");
    }

    @Test
    void everyBankJobWorksWithTheMySQLStore() throws Exception {
        writeConfig("mysql", false);
        start();
        // Worked numbers: alice's 500 funds a deposit of 100, a withdrawal of 30 leaves 70, and
        // sending 20 to Bobs leaves 50. bob and carol are added as members, and clicking the first
        // head removes bob again.
        String out = run("join alice", "join bob", "join carol", "op alice", "op bob", "money alice 500",
                "bob /bank virtual", "bob click 26", "bob chat Bobs",
                "alice /bank virtual", "alice click 26", "alice chat Savings", "alice /bank virtual", "alice click 9",
                "alice click 14", "alice click 32", "alice chat 100", "alice click 40",
                "alice click 12", "alice click 32", "alice chat 30", "alice click 40",
                "alice click 17", "alice click 24", "alice chat 20", "alice click 23", "alice chat bob", "alice click 9",
                "alice click 22", "alice chat rent", "alice click 40", "alice click 45",
                "alice click 9", "alice click 8", "alice chat bob", "alice click 8", "alice chat carol", "alice click 9",
                "alice click 0", "alice click 5", "alice chat Main", "alice click 4", "alice inv");
        for (String expected : new String[] {"You deposited 100.00.", "You withdrew 30.00.", "You sent 20.00 to Bobs.",
                "bob was added as a member.", "carol was added as a member.", "bob was removed from the members.",
                "The description was changed to Main.", "§6§lDEPOSIT", "Amount: 100.00", "Amount: 30.00", "Amount: 20.00"}) {
            assertTrue(out.contains(expected), expected + " in\n" + out);
        }
        // only the member clicked (bob) is removed; money is kept in cents
        assertEquals(List.of("Bobs||2000|false", "Main|" + CAROL + ",|5000|false"),
                rows("SELECT Description, AccountMember, Balance, flagDeleted FROM bankaccounts ORDER BY Description"));
        // Sorted by value, then reason, for a fixed order. The transfer writes both a PAYMENT and
        // a RECEIVE row with the typed message.
        assertEquals(List.of("PAYMENT|2000|rent", "RECEIVE|2000|rent", "WITHDRAW|3000|withdraw", "DEPOSIT|10000|deposit"),
                rows("SELECT TransactionReason, TransactionValue, Message FROM transactions ORDER BY TransactionValue, TransactionReason"));

        // alice is op, so she can use the admin panel to delete her own account. The deletion only
        // sets flagDeleted, and reactivating clears it.
        out = run("alice /bank admin", "alice click 4", "alice chat alice", "alice click 9", "alice click 26");
        assertTrue(out.contains("The bank account Main was deleted."), out);
        assertEquals(List.of("true"), rows("SELECT flagDeleted FROM bankaccounts WHERE Description = 'Main'"));
        out = run("alice click 3", "alice inv", "alice click 9");
        assertTrue(out.contains("PLAYER_HEAD §6alice | Main | 50.00") && out.contains("The bank account was reactivated."), out);
        assertEquals(List.of("false"), rows("SELECT flagDeleted FROM bankaccounts WHERE Description = 'Main'"));
        // enable-sqllog is false here, so no sql.log may be written.
        assertFalse(new File(dataFolder(), "sql.log").exists());
    }

    /** The store is down after the economy step: the player gets the money back, on deposit and on withdraw. */
    @Test
    void failedStoreStepGivesTheMoneyBack() throws Exception {
        writeConfig("mysql", false);
        start();
        // A first deposit of 100 succeeds, leaving 400 in the economy. A second deposit of 50 is
        // typed but not yet confirmed.
        run("join alice", "op alice", "money alice 500", "alice /bank virtual", "alice click 26", "alice chat Savings",
                "alice /bank virtual", "alice click 9", "alice click 14", "alice click 32", "alice chat 100", "alice click 40",
                "alice click 14", "alice click 32", "alice chat 50");
        mariadb("stop");
        // With the store down the deposit fails after the economy step, and the 100% button still
        // offers 400, so the 50 came back.
        String out = run("alice click 40", "alice inv");
        assertTrue(out.contains("The deposit failed") && out.contains("slot 17: GREEN_WOOL §a 400.00"), out);
        mariadb("start");
        run("alice click 36", "alice click 12", "alice click 32", "alice chat 30");
        mariadb("stop");
        // The withdrawal of 30 fails the same way, and the economy still shows 400 afterwards.
        out = run("alice click 40");
        mariadb("start");
        out += run("alice /bank virtual", "alice click 9", "alice click 14", "alice inv");
        assertTrue(out.contains("can't remove balance") && out.contains("slot 17: GREEN_WOOL §a 400.00"), out);
    }

    @Test
    void sqlLogGetsTheStatements() throws Exception {
        writeConfig("mysql", true);
        start();
        run("join alice", "op alice", "alice /bank virtual", "alice click 26", "alice chat Savings");
        String log = Files.readString(dataFolder().toPath().resolve("sql.log"));
        // With enable-sqllog true the statements are logged with their values written in, such as
        // 'Savings'.
        assertTrue(log.contains("CREATE TABLE IF NOT EXISTS bankaccounts") && log.contains("INSERT INTO bankaccounts")
                && log.contains("'Savings'"), log);
    }

    @Test
    void syncCopiesAccountsAndTransactionsToTheOtherStore() throws Exception {
        Path local = dataFolder().toPath().resolve("Local");
        Files.createDirectories(local);
        String savingsId = UUID.randomUUID().toString();
        String oldId = UUID.randomUUID().toString();
        // The file store is seeded with two accounts, one with two members and one flagged
        // deleted, and with a deposit and a payment between them.
        Files.writeString(local.resolve("bankaccounts.json"), String.format("{\"bankaccounts\": ["
                + "{\"AccountID\": \"%s\", \"OwnerID\": \"%s\", \"AccountMember\": [\"%s\", \"%s\"], \"Balance\": 12.34, \"Decription\": \"Savings\", \"flagDeleted\": false},"
                + "{\"AccountID\": \"%s\", \"OwnerID\": \"%s\", \"AccountMember\": [], \"Balance\": 0.5, \"Decription\": \"Old\", \"flagDeleted\": true}]}",
                savingsId, ALICE, BOB, CAROL, oldId, BOB));
        // The date is written with Gson so fileRows can read it back with Gson the same way.
        String date = new Gson().toJson(java.sql.Date.valueOf("2024-01-02"));
        Files.writeString(local.resolve("transactions.json"), String.format("{\"transactions\": ["
                + "{\"TransactionID\": \"%s\", \"SenderAccountID\": \"-\", \"TransactionValue\": 12.34, \"TransactionReason_2\": \"DEPOSIT\", \"ReceiverAccountID\": \"%s\", \"Message\": \"deposit\", \"SenderUUID\": \"%s\", \"TransactionDate\": %s},"
                + "{\"TransactionID\": \"%s\", \"SenderAccountID\": \"%s\", \"TransactionValue\": 0.5, \"TransactionReason_2\": \"PAYMENT\", \"ReceiverAccountID\": \"%s\", \"Message\": \"rent\", \"SenderUUID\": \"%s\", \"TransactionDate\": %s}]}",
                UUID.randomUUID(), savingsId, ALICE, date, UUID.randomUUID(), savingsId, oldId, ALICE, date));

        // file store in use: /bank sync mysql fills the empty tables
        writeConfig("file", false);
        start();
        String out = run("join alice", "op alice", "alice /bank sync mysql");
        assertTrue(out.contains("Synchronising 2 transactions...") && out.contains("2 bank accounts synchronised.")
                && out.contains("The data was copied to the MySQL database."), out);
        List<String> data = fileRows(local);
        assertEquals(data, dbRows());
        // -hard empties the tables first and copies the accounts again; a sync leaves the store in use as it was
        sql("INSERT INTO bankaccounts VALUES (?, ?, ?, ?, ?, ?)", "stale", ALICE, "", 100, "Stale", false);
        out = run("alice /bank sync mysql -hard", "alice /bank sync file", "alice /bank virtual", "alice click 9", "alice inv");
        // A sync into the store that is not in use leaves the file store in use, and the account
        // still shows 12.34.
        assertTrue(out.contains("already uses the file database") && out.contains("Balance: 12.34"), out);
        assertEquals(data, dbRows());
        assertEquals(data, fileRows(local));

        // MySQL store in use: /bank sync file into no files, again (nothing doubled), then -hard over the files it wrote
        server.stop();
        writeConfig("mysql", false);
        // All files are removed, so the sync into the file store starts from nothing. Running it
        // twice must not double any entry.
        for (File file : local.toFile().listFiles()) {
            Files.delete(file.toPath());
        }
        start();
        out = run("join alice", "op alice", "alice /bank sync file", "alice /bank sync file");
        assertTrue(out.contains("2 bank accounts synchronised.") && out.contains("The data was copied to the file database."), out);
        assertEquals(data, fileRows(local));
        out = run("alice /bank sync file -hard", "alice /bank sync mysql");
        assertTrue(out.contains("already uses MySQL"), out);
        assertEquals(data, fileRows(local));
        assertEquals(data, dbRows());
    }

    @Test
    void connectCommand() throws Exception {
        writeConfig("mysql", false);
        mariadb("stop");
        // MariaDB is down while the plugin starts and comes up only afterwards, so the first
        // connect must make the connection and the second finds it.
        start();
        mariadb("start");
        String out = run("join alice", "op alice", "alice /bank connect", "alice /bank connect");
        assertTrue(out.contains("Connected to the database.") && out.contains("The database is already connected."), out);
        run("alice /bank virtual", "alice click 26", "alice chat Savings");

        // the old connection is dead after a restart of MariaDB; the next statement connects again
        mariadb("stop");
        mariadb("start");
        out = run("alice /bank connect", "alice /bank virtual", "alice inv");
        assertTrue(out.contains("The database is already connected.") && out.contains("successfully connected!")
                && out.contains("BOOK §6Savings"), out);
    }

    @Test
    void reconnectTaskAfterDatabaseDownAtStart() throws Exception {
        writeConfig("mysql", false);
        mariadb("stop");
        start();
        // The first attempt fails at start. 2300 ticks then pass without a retry, and one comes
        // within the next 200.
        String out = run("join alice", "op alice", "alice /bank connect", "alice /bank virtual", "tick 2300");
        assertTrue(out.contains("Could not connect to the database!") && out.contains("The bank is not available right now."), out);
        assertFalse(out.contains("Trying to connect to database"), out);
        out = run("tick 200");
        assertTrue(out.contains("Trying to connect to database ...") && out.contains("Database unavailable... retrying in 5 minutes"), out);

        // The retry waits five minutes, 6000 ticks at 20 a second. So the next 5800 ticks have no
        // attempt and the next 200 bring one that connects. The 6000 ticks after that show only
        // one attempt, so the task stops once connected.
        mariadb("start");
        assertFalse(run("tick 5800").contains("Trying to connect"));
        out = run("tick 200", "alice /bank connect", "tick 6000");
        assertTrue(out.contains("Connected!") && out.contains("The database is already connected."), out);
        assertEquals(1, count(out, "Trying to connect"), out);
    }

    private void writeConfig(String connectionType, boolean sqlLog) throws Exception {
        // Key and value pairs for config.yml. The database settings are quoted so each is kept as
        // YAML text.
        config("connectiontype", connectionType, "enable-sqllog", String.valueOf(sqlLog),
                "mysql-ip", quoted("BANK_MYSQL_HOST"), "mysql-port", quoted("BANK_MYSQL_PORT"),
                "mysql-database", quoted("BANK_MYSQL_DATABASE"), "mysql-user", quoted("BANK_MYSQL_USER"),
                "mysql-password", quoted("BANK_MYSQL_PASSWORD"));
    }

    /** The environment variable's value as a quoted YAML text. */
    private static String quoted(String variable) {
        // A single quote inside a YAML single-quoted text is written twice.
        return "'" + System.getenv(variable).replace("'", "''") + "'";
    }

    /** Both tables, one "|"-joined line a row, columns in table order, sorted. */
    private static List<String> dbRows() throws SQLException {
        List<String> rows = rows("SELECT * FROM bankaccounts");
        rows.addAll(rows("SELECT * FROM transactions"));
        Collections.sort(rows);
        return rows;
    }

    /** The file store's accounts and transactions as dbRows shows them: money in cents, members as "a,b,". */
    private static List<String> fileRows(Path local) throws Exception {
        List<String> rows = new ArrayList<>();
        for (String table : new String[] {"bankaccounts", "transactions"}) {
            String json = Files.readString(local.resolve(table + ".json"));
            for (JsonElement item : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(table)) {
                StringJoiner row = new StringJoiner("|");
                for (Map.Entry<String, JsonElement> field : item.getAsJsonObject().entrySet()) {
                    JsonElement value = field.getValue();
                    if (field.getKey().equals("AccountMember")) {
                        StringBuilder members = new StringBuilder();
                        value.getAsJsonArray().forEach(member -> members.append(member.getAsString()).append(","));
                        row.add(members);
                    } else if (field.getKey().equals("Balance") || field.getKey().equals("TransactionValue")) {
                        row.add(String.valueOf(Math.round(value.getAsDouble() * 100)));
                    } else if (field.getKey().equals("TransactionDate")) {
                        row.add(new Gson().fromJson(value, java.sql.Date.class).toString());
                    } else {
                        // A JSON null is written as "null", matching what String.valueOf gives for
                        // a null column in rows.
                        row.add(value.isJsonNull() ? "null" : value.getAsString());
                    }
                }
                rows.add(row.toString());
            }
        }
        Collections.sort(rows);
        return rows;
    }

    private static List<String> rows(String query) throws SQLException {
        // Each call opens its own connection, and try-with-resources closes it with the result.
        try (Connection connection = connection(); ResultSet result = connection.createStatement().executeQuery(query)) {
            List<String> rows = new ArrayList<>();
            while (result.next()) {
                StringJoiner row = new StringJoiner("|");
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    // Columns are 1-based in JDBC, and String.valueOf writes a null column as
                    // "null".
                    row.add(String.valueOf(result.getObject(i)));
                }
                rows.add(row.toString());
            }
            return rows;
        }
    }

    private static void sql(String statement, Object... values) throws SQLException {
        try (Connection connection = connection(); PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                // Placeholders are 1-based, so value i binds to parameter i + 1.
                prepared.setObject(i + 1, values[i]);
            }
            prepared.executeUpdate();
        }
    }

    private static Connection connection() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + System.getenv("BANK_MYSQL_HOST") + ":" + System.getenv("BANK_MYSQL_PORT")
                + "/" + System.getenv("BANK_MYSQL_DATABASE"), System.getenv("BANK_MYSQL_USER"), System.getenv("BANK_MYSQL_PASSWORD"));
    }

    /** service mariadb stop|start; a start waits until MariaDB takes connections. */
    private static void mariadb(String action) throws Exception {
        // Output is drained so the process cannot block on a full pipe before waitFor returns.
        Process process = new ProcessBuilder("service", "mariadb", action).redirectErrorStream(true).start();
        process.getInputStream().transferTo(OutputStream.nullOutputStream());
        process.waitFor();
        // After a start, a connection is tried up to 30 times, one second apart. The loop returns
        // at the first success and ends silently after the last failed try.
        for (int i = 0; action.equals("start") && i < 30; i++) {
            try (Connection ignored = connection()) {
                return;
            } catch (SQLException e) {
                Thread.sleep(1000);
            }
        }
    }

    private static String uuid(String name) {
        // UUID.nameUUIDFromBytes makes a name-based id from "OfflinePlayer:" and the name, the
        // same form used in reactivateMenuPages.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
