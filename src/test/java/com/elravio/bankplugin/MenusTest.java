/*
 * Plays scripted sessions of the /bank virtual and /bank admin menus on a test server. Players
 * join, get money and permissions, click inventory slots and type answers in chat, and each test
 * checks the chat replies and the listing of the open inventory. The helpers cover the common
 * path: account creates an account through the chooser's slot 26, bank opens an account from the
 * chooser, and deposit goes through slots 14, 32 and 40 of the bank menu. Slot numbers are what
 * the tests click and check, so any change to a menu's layout needs the matching numbers changed
 * here.
 */
package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The menus of /bank virtual and /bank admin, as players click slots and type in chat.
 */
class MenusTest extends ServerTestBase {

    /** Joins the player with 500 and bank.virtual and creates an account by typing its name. */
    private String account(String p, String name) {
        // The 500 gives each player money to deposit. The chat line after slot 26 answers the
        // description prompt and creates the account.
        return run("join " + p, "money " + p + " 500", "perm " + p + " bank.virtual", p + " /bank virtual", p + " click 26", p + " chat " + name);
    }

    /** Opens the bank menu of the account in the chooser's slot and lists it. */
    private String bank(String p, int slot) {
        return run(p + " /bank virtual", p + " click " + slot, p + " inv");
    }

    /** Deposits the typed amount from the bank menu; the bank menu opens again. */
    private String deposit(String p, String amount) {
        // From the bank menu: 14 opens the deposit menu, 32 asks for an amount in chat, and 40
        // confirms. The listing after it shows the bank menu again.
        return run(p + " click 14", p + " click 32", p + " chat " + amount, p + " click 40", p + " inv");
    }

    private static void has(String out, String... parts) {
        // The whole output goes into the failure message so the test shows what the menu really
        // printed.
        for (String part : parts) assertTrue(out.contains(part), "missing '" + part + "' in:\n" + out);
    }

    private static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), "unexpected '" + part + "' in:\n" + out);
    }

    @Test
    void createChooseAndDepositByTypingAndByPercent() {
        start();
        String out = account("alice", "Savings") + run("alice /bank virtual", "alice inv");
        has(out, "Type a description for the new bank account in chat:", "The bank account was created.", "slot 9: BOOK §6Savings | §6Owner: alice");
        has(run("alice click 9", "alice inv"), "inventory §6Bank", "GOLD_BLOCK §6Balance: 0.00");

        has(deposit("alice", "100"), "You deposited 100.00.", "Balance: 100.00");
        // the 100% button offers the player's whole economy balance: 400 left
        has(run("alice click 14", "alice inv"), "slot 17: GREEN_WOOL §a 400.00");
        has(run("alice click 16", "alice click 40", "alice inv"), "You deposited 200.00.", "Balance: 300.00");
        has(run("alice click 14", "alice inv"), "slot 17: GREEN_WOOL §a 200.00");

        // 36 goes back from the deposit menu to the bank menu, and 4 opens the transaction list
        // with both deposits.
        out = run("alice click 36", "alice click 4", "alice inv");
        assertEquals(2, count(out, "§6§lDEPOSIT"), out);
        has(out, "Amount: 100.00", "Amount: 200.00", "Receiver: Savings(alice)", "Player: alice");
    }

    @Test
    void withdrawByTypedAmount() {
        start();
        account("alice", "Savings");
        bank("alice", 9);
        deposit("alice", "100");
        // Withdraw menu at slot 12. The typed 30 shows on the confirm button. After it the account
        // holds 100 - 30 = 70 and the economy holds 400 + 30 = 430, which the 100% deposit button
        // shows.
        String out = run("alice click 12", "alice click 32", "alice chat 30", "alice inv");
        has(out, "Type the amount you want to withdraw in chat", "Amount to withdraw: §l30.00", "slot 40: STONE_BUTTON §cWithdraw §l30.00");
        has(run("alice click 40", "alice inv"), "You withdrew 30.00.", "Balance: 70.00");
        has(run("alice click 14", "alice inv"), "slot 17: GREEN_WOOL §a 430.00");
    }

    @Test
    void sendWithMessageToAnotherPlayersAccount() {
        start();
        account("bob", "Shop");
        account("alice", "Savings");
        bank("alice", 9);
        deposit("alice", "100");
        // From the bank menu: 17 opens the transfer menu, 24 takes the amount, 22 the message and
        // 23 the receiver's player name. The name leads to a chooser of that player's accounts.
        String out = run("alice click 17", "alice click 24", "alice chat 30", "alice click 22", "alice chat rent",
                "alice click 23", "alice chat bob", "alice inv");
        has(out, "inventory §6Choose a bank account", "slot 9: BOOK §6Shop | §6Owner: bob");
        out = run("alice click 9", "alice inv");
        has(out, "inventory §6Transfer money", "Message: §frent", "slot 40: STONE_BUTTON §aSend 30.00");
        // alice's account drops to 70, and bob's gets 30 with a RECEIVE entry naming the sender's
        // account and owner.
        has(run("alice click 40"), "You sent 30.00 to Shop.");
        has(run("alice click 45", "alice inv"), "Balance: 70.00");
        has(run("alice click 4", "alice inv"), "§6§lPAYMENT", "Message: rent", "Receiver: Shop(bob)");

        has(bank("bob", 9), "Balance: 30.00");
        has(run("bob click 4", "bob inv"), "§6§lRECEIVE", "Amount: 30.00", "Sender: Savings(alice)");
    }

    @Test
    void membersAddedByNameAndRemovedByHeadWithTheirRules() {
        start();
        account("alice", "Savings");
        run("join bob", "perm bob bank.virtual");
        bank("alice", 9);
        // Slot 9 of the bank menu opens the members menu, and slot 8 asks for a name. zed never
        // joined, so no player is found and the menu stays open.
        String out = run("alice click 9", "alice click 8", "alice chat zed", "alice inv");
        has(out, "No player named zed was found!", "inventory §6Members", "slot 4: PLAYER_HEAD §6Owner: alice");
        has(run("alice click 8", "alice chat bob", "alice inv"), "bob was added as a member.", "slot 9: PLAYER_HEAD §3bob");
        has(run("alice click 8", "alice chat bob"), "This player is already a member of the bank account!");

        // a member sees the account but not the owner's buttons (delete, description, members)
        has(run("bob /bank virtual", "bob inv"), "slot 9: BOOK §6Savings | §6Owner: alice | §6Members: bob");
        // A member's bank menu lacks slots 0, 5 and 9, the delete, description and members buttons
        // an owner has.
        out = run("bob click 9", "bob inv");
        has(out, "inventory §6Bank", "slot 14: GREEN_WOOL");
        lacks(out, "slot 0:", "slot 5:", "slot 9:");

        // Heads of members start at slot 9, so clicking bob's head removes him, and he no longer
        // sees the account.
        out = run("alice click 9", "alice inv");
        has(out, "bob was removed from the members.");
        lacks(out, "slot 9:");
        lacks(run("bob /bank virtual", "bob inv"), "Savings");
    }

    @Test
    void ninthMemberGetsAHeadAndCanBeRemoved() {
        start();
        account("alice", "Savings");
        bank("alice", 9);
        run("alice click 9");
        // The default member limit is nine, and heads fill slots 9 to 17, so the ninth member m9
        // sits in slot 17.
        for (int i = 1; i <= 9; i++) run("join m" + i, "alice click 8", "alice chat m" + i);
        has(run("alice inv"), "slot 16: PLAYER_HEAD §3m8", "slot 17: PLAYER_HEAD §3m9");
        has(run("alice click 17"), "m9 was removed from the members.");
    }

    @Test
    void receiverFoundBesideAKnownPlayerWithoutName() throws IOException {
        // A known player with a random id and no name is written before start. The receiver search
        // for "Bob" must still find bob.
        Files.writeString(folder.resolve("world.json"), "{\"players\": [{\"uuid\": \"" + UUID.randomUUID() + "\", \"permissions\": []}]}");
        start();
        account("bob", "Shop");
        account("alice", "Savings");
        bank("alice", 9);
        has(run("alice click 17", "alice click 23", "alice chat Bob", "alice inv"), "slot 9: BOOK §6Shop | §6Owner: bob");
    }

    @Test
    void accountAndMemberLimits() throws IOException {
        start();
        // Both limits are lowered to one, and an admin's reloadconfig makes them take effect.
        edit("config.yml", "maxamount-bankaccounts: 5", "maxamount-bankaccounts: 1");
        edit("config.yml", "maxamount-members: 9", "maxamount-members: 1");
        run("join admin", "perm admin bank.admin", "admin /bank reloadconfig");
        account("bob", "Shop");
        account("alice", "Savings");
        run("join carol");
        // alice is at one account, so the chooser drops the create slot 26.
        lacks(run("alice /bank virtual", "alice inv"), "slot 26:");

        run("alice click 9", "alice click 9");
        // bob owns Shop, and the refusal shows that being a member counts against the same account
        // limit. carol owns nothing and can be added, and then the member limit of one is reached.
        has(run("alice click 8", "alice chat bob", "alice inv"), "bob already has the most bank accounts allowed!", "inventory §6Members");
        has(run("alice click 8", "alice chat carol"), "carol was added as a member.");
        has(run("alice click 8"), "This bank account already has the most members allowed (1)!");
    }

    @Test
    void changeDescription() {
        start();
        account("alice", "Savings");
        bank("alice", 9);
        // Slot 5 asks for a new description. Typing the same text is refused, and "exit" keeps the
        // old one.
        String out = run("alice click 5", "alice chat Holiday", "alice inv");
        has(out, "Type the new description of the bank account in chat", "The description was changed to Holiday.", "slot 4: ENCHANTED_BOOK §2Holiday");
        has(run("alice click 5", "alice chat Holiday"), "The bank account already has this description!");
        has(run("alice click 5", "alice chat exit", "alice inv"), "The description was not changed.", "§2Holiday");
    }

    @Test
    void transactionsMenuPages() {
        start();
        account("alice", "Savings");
        bank("alice", 9);
        // Forty-five deposits of 1 and one of 2 make 46 entries. A page holds 45, at slots 0 to
        // 44, so page one ends at slot 44 with Forward at 53. The 2.00 deposit, the newest, is
        // alone at slot 0 of page two.
        for (int i = 0; i < 45; i++) deposit("alice", "1");
        deposit("alice", "2");
        String out = run("alice click 4", "alice inv");
        has(out, "slot 44: PLAYER_HEAD §6§lDEPOSIT", "slot 53: STONE_BUTTON §6Forward");
        lacks(out, "Amount: 2.00", "slot 45:");
        // page 2 holds the 46th transaction only
        out = run("alice click 53", "alice inv");
        has(out, "slot 0: PLAYER_HEAD §6§lDEPOSIT", "Amount: 2.00", "slot 45: STONE_BUTTON §6Back");
        lacks(out, "slot 1:", "slot 53:");
        out = run("alice click 45", "alice inv");
        has(out, "slot 44: PLAYER_HEAD", "slot 53:");
        lacks(out, "Amount: 2.00");
    }

    @Test
    void deleteAccountOnlyAtBalanceZero() {
        start();
        account("alice", "Savings");
        // A second account, Old, takes chooser slot 10 beside Savings at slot 9.
        run("alice /bank virtual", "alice click 26", "alice chat Old");
        bank("alice", 9);
        // Savings holds 10, so slot 0 only shows a sign and the bank menu stays open. Old holds 0
        // and shows the delete button, and clicking it closes the inventory.
        String out = deposit("alice", "10") + run("alice click 0", "alice inv");
        has(out, "slot 0: OAK_SIGN §7Only a bank account with a balance of 0 can be deleted", "inventory §6Bank");
        has(bank("alice", 10), "§6Balance: 0.00", "slot 0: BEDROCK §cDelete this bank account");
        has(run("alice click 0", "alice inv"), "no inventory open");
        out = run("alice /bank virtual", "alice inv");
        has(out, "§6Savings");
        lacks(out, "§6Old");
    }

    @Test
    void adminSetsBalanceDeletesSearchesAndReactivates() {
        start();
        account("alice", "Savings");
        run("alice /bank virtual", "alice click 26", "alice chat Old", "join admin", "perm admin bank.admin");
        // The admin's slot 4 asks for a player name and lists that player's accounts from slot 9.
        // The first one opens the admin panel.
        String out = run("admin /bank admin", "admin click 4", "admin chat alice", "admin inv");
        has(out, "Type the name of the player whose bank accounts you want to manage:", "slot 9: BOOK §6Savings", "slot 10: BOOK §6Old");
        has(run("admin click 9", "admin inv"), "inventory §4Admin panel", "slot 12: OAK_SIGN §9Savings | alice", "§6Balance0.00");

        // Slot 13 takes +amount to add, -amount to remove or a plain amount to set: 0 + 250 = 250,
        // then 250 - 100 = 150. After "abc" the prompt stays open, so the next chat line, 1000, is
        // taken without another click.
        has(run("admin click 13", "admin chat +250", "admin inv"), "250.00 was added to the bank account.", "§6Balance250.00");
        has(run("admin click 13", "admin chat -100", "admin inv"), "100.00 was removed from the bank account.", "§6Balance150.00");
        has(run("admin click 13", "admin chat abc"), "Invalid amount", "Type +amount to add");
        has(run("admin chat 1000", "admin inv"), "The balance was set to 1000.00.", "§6Balance1000.00");
        has(bank("alice", 9), "Balance: 1000.00");

        // Slot 26 deletes the account, and the panel empties. The next line deletes Old the same
        // way, so alice sees neither.
        out = run("admin click 26", "admin inv");
        has(out, "The bank account Savings was deleted.");
        lacks(out, "slot 12:", "slot 13:", "slot 26:");
        run("admin click 4", "admin chat alice", "admin click 9", "admin click 26");
        lacks(run("alice /bank virtual", "alice inv"), "Savings", "Old");

        // Slot 3 lists deleted accounts as heads with owner, description and balance. Slot 4
        // searches by part of the description, and slot 5 clears the search and only appears while
        // one is active.
        out = run("admin click 3", "admin inv");
        has(out, "inventory §6Deleted bank accounts", "slot 9: PLAYER_HEAD §6alice | Savings | 1000.00", "slot 10: PLAYER_HEAD §6alice | Old");
        out = run("admin click 4", "admin chat Ol", "admin inv");
        has(out, "slot 9: PLAYER_HEAD §6alice | Old", "slot 5: RED_WOOL §cClear search");
        lacks(out, "Savings");
        out = run("admin click 5", "admin inv");
        has(out, "slot 9: PLAYER_HEAD §6alice | Savings", "slot 10: PLAYER_HEAD §6alice | Old");
        lacks(out, "slot 5:");
        // Clicking a head reactivates that account and removes it from the list.
        out = run("admin click 9", "admin inv");
        has(out, "The bank account was reactivated.", "slot 9: PLAYER_HEAD §6alice | Old");
        lacks(out, "Savings");
        has(run("alice /bank virtual", "alice inv"), "slot 9: BOOK §6Savings");
    }

    @Test
    void reactivateMenuPages() throws IOException {
        // Same name-based id as an offline player named alice gets, so alice owns the 38 accounts
        // written below.
        String owner = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8)).toString();
        StringBuilder json = new StringBuilder("{\"bankaccounts\": [");
        for (int i = 0; i < 38; i++) {
            // Field names are written as the file store reads them. Every account is flagged
            // deleted with balance 0.
            json.append(i == 0 ? "" : ",").append("{\"AccountID\": \"id").append(i).append("\", \"OwnerID\": \"").append(owner)
                    .append("\", \"AccountMember\": [], \"Balance\": 0.0, \"Decription\": \"acc").append(i).append("\", \"flagDeleted\": true}");
        }
        Path local = dataFolder().toPath().resolve("Local");
        Files.createDirectories(local);
        Files.writeString(local.resolve("bankaccounts.json"), json.append("]}"));
        start();
        run("join alice", "perm alice bank.virtual", "join admin", "perm admin bank.admin", "admin /bank admin");
        String out = run("admin click 3", "admin inv");
        // Heads take slots 9 to 44, 36 per page, so acc0 to acc35 fill page one and acc36 and
        // acc37 go to page two.
        has(out, "slot 9: PLAYER_HEAD §6alice | acc0 |", "slot 44: PLAYER_HEAD §6alice | acc35 |", "slot 53: PLAYER_HEAD §6Forward");
        lacks(out, "acc36", "slot 45:");
        out = run("admin click 53", "admin inv");
        has(out, "slot 9: PLAYER_HEAD §6alice | acc36 |", "slot 10: PLAYER_HEAD §6alice | acc37 |", "slot 45: PLAYER_HEAD §6Back");
        lacks(out, "slot 11:", "slot 53:");
        // a click on page 2 reactivates the account shown there
        out = run("admin click 10", "admin inv");
        has(out, "The bank account was reactivated.", "acc36");
        lacks(out, "acc37");
        out = run("alice /bank virtual", "alice inv");
        has(out, "slot 9: BOOK §6acc37");
        lacks(out, "slot 10:");
    }

    @Test
    void amountMistakesAreRefused() {
        start();
        account("alice", "Savings");
        bank("alice", 9);
        // no number: asked again; more than the player has: refused, nothing moves
        String out = run("alice click 14", "alice click 32", "alice chat abc");
        assertEquals(2, count(out, "Type the amount you want to deposit in chat:"), out);
        has(run("alice chat 600", "alice click 40"), "The deposit failed: you don't have enough money");
        has(run("alice click 36", "alice inv"), "Balance: 0.00");
        deposit("alice", "40");

        // negative: refused and the menu opens again; more than the account holds: refused
        out = run("alice click 12", "alice click 32", "alice chat -5", "alice inv");
        assertEquals(2, count(out, "Type the amount you want to withdraw in chat (a positive number):"), out);
        has(out, "inventory §cWithdraw", "Amount to withdraw: §l0.00");
        lacks(out, "slot 40:");
        has(run("alice click 32", "alice chat 50", "alice click 40"), "The bank account does not hold 50.00!");
        has(run("alice click 36", "alice click 17", "alice click 24", "alice chat 50", "alice inv"),
                "The amount is higher than the balance of the bank account!", "inventory §6Transfer money", "Amount to send: §l0.00");
        has(run("alice click 45", "alice inv"), "Balance: 40.00");
    }

    /** The admin empties the account while its owner's transfer waits: the transfer fails and the receiver gets nothing. */
    @Test
    void sendFromAnAccountEmptiedMeanwhileMovesNothing() {
        start();
        account("bob", "Shop");
        account("alice", "Savings");
        bank("alice", 9);
        deposit("alice", "100");
        // The transfer of 100 to bob's Shop waits at confirm while the admin sets alice's balance
        // to 0.
        run("alice click 17", "alice click 24", "alice chat 100", "alice click 22", "alice chat rent", "alice click 23", "alice chat bob",
                "alice click 9", "join admin", "perm admin bank.admin", "admin /bank admin", "admin click 4", "admin chat alice",
                "admin click 9", "admin click 13", "admin chat 0");
        // The send finds the balance too low at confirm time and fails, so bob's account still
        // holds nothing.
        has(run("alice click 40"), "error while changing balance of bank accounts");
        has(bank("bob", 9), "Balance: 0.00");
    }
}
