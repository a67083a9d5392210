/*
 * Persists bank accounts and transactions in two MySQL tables over one JDBC connection opened by
 * connect, which also creates both tables if they are absent. Every read goes through
 * ExecuteQuery, which maps each result row onto a new object's public fields by column position.
 * Every write goes through ExecuteNonQuery. Both are synchronized, so callers use the connection
 * one at a time. Once the tables have been checked, each statement first verifies the connection
 * and reconnects when a probe query fails. Money is held as hundredths in the database and as
 * doubles in objects, and accounts are soft-deleted through flagDeleted.
 */
package com.elravio.bankplugin.database;

import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.ConfigManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class MySQLDataManager implements IDbDataManager {

	private final String connectionString;
	private final String username;
	private String password;
	private Connection connection = null;
	/**
	 * Stays false until initialize has issued both CREATE TABLE statements. While it is false, the
	 * execute methods skip the connection check, so the table setup run from inside connect
	 * neither probes bankaccounts before that table exists nor re-enters connect.
	 */
	private Boolean tablechecked = false;
	/**
	 * Read once from the enable-sqllog setting in the constructor; when false, log writes nothing
	 * to the file.
	 */
	private Boolean logSql = false;
	/**
	 * Points at sql.log in the plugin data folder and is only set when logSql is true.
	 */
	private File logFile = null;

	public MySQLDataManager(String connectionString, String username, String password) {
		this.connectionString = connectionString;
		this.username = username;
		this.password = password;
		// A missing password is replaced by an empty string before it reaches DriverManager.
		if (this.password == null) {
			this.password = "";
		}
		initializeConfigValues();
	}

	private void initializeConfigValues() {
		try {
			// requireNonNull throws when the key is absent, which lands in the catch. A present
			// value other than true (ignoring case) is not an error for Boolean.valueOf and simply
			// yields false.
			logSql = Boolean.valueOf(Objects.requireNonNull(ConfigManager.getValue("enable-sqllog")).toString());
		} catch (Exception e) {
			BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to convert enable-sqllog! Value have to be true or false! Set to default value: false!");
			logSql = false;
		}

		if (logSql) {
			try {
				// Any exception while locating or creating the file turns SQL logging off for this
				// instance, so log never tries to append to a file that could not be made.
				logFile = new File(Main.getInstance().getDataFolder(), "sql.log");
				if (!logFile.exists()) {
					if (logFile.createNewFile()) {
						BankManager.Debug(getClass(), "successfully created sql.log");
					}
				}
			} catch (Exception e) {
				BankManager.Log(ChatColor.DARK_RED + "Error while trying to create sql log! disabled sql-log function!");
				logSql = false;
			}
		}
	}

	@Override
	public Boolean connect() {
		try {
			// Loads the MySQL driver class by name; a missing driver throws ClassNotFoundException
			// and connect returns false.
			Class.forName("com.mysql.jdbc.Driver");
			// A connection that the probe found dead is closed before it is replaced.
			if (connection != null) connection.close();
			connection = DriverManager.getConnection(connectionString, username, password);
			// Creates both tables if absent and sets tablechecked, before true is returned, so the
			// schema is set up before callers use the new connection.
			initialize();
			return true;
		} catch (Exception e) {
			BankManager.Log(ChatColor.RED + "No connection to MySQL database! Is the server online and the settings correct?");
			return false;
		}
	}

	@Override
	public ArrayList<Bankaccount> getAllBankaccounts() {
		// No flagDeleted filter, so soft-deleted accounts are included alongside active ones.
		String sql = "SELECT * FROM bankaccounts";
		return ExecuteQuery(sql, null, Bankaccount.class);
	}

	@Override
	public ArrayList<Bankaccount> getDeletedBankaccounts() {
		String sql = "SELECT * FROM bankaccounts WHERE flagDeleted = 1";
		return ExecuteQuery(sql, null, Bankaccount.class);
	}

	@Override
	public ArrayList<Transaction> getAllTransactions() {
		String sql = "SELECT * FROM transactions";
		return ExecuteQuery(sql, null, Transaction.class);
	}

	@Override
	public ArrayList<Bankaccount> getBankAccountsFromPlayer(Player player) {
		// The UUID is bound as a string to match the char(36) OwnerID column; soft-deleted
		// accounts are excluded.
		String sql = "SELECT * FROM bankaccounts WHERE OwnerID = ? AND flagDeleted = 0";
		List<Object> mapping = new ArrayList<>();
		mapping.add(player.getUniqueId().toString());
		return ExecuteQuery(sql, mapping, Bankaccount.class);
	}

	@Override
	public ArrayList<Bankaccount> getBankAccountsFromPlayer(OfflinePlayer offlinePlayer) {
		String sql = "SELECT * FROM bankaccounts WHERE OwnerID = ? AND flagDeleted = 0";
		List<Object> mapping = new ArrayList<>();
		mapping.add(offlinePlayer.getUniqueId().toString());

		return ExecuteQuery(sql, mapping, Bankaccount.class);
	}

	@Override
	public ArrayList<Bankaccount> getBankAccountsFromPlayer(String playerUUID, Boolean canAlsoBeMember) {
		// Owner-only lookups go through the OfflinePlayer overload; UUID.fromString throws
		// IllegalArgumentException on a malformed id.
		if (!canAlsoBeMember) {
			return getBankAccountsFromPlayer(Bukkit.getOfflinePlayer(UUID.fromString(playerUUID)));
		}
		String sql = "SELECT * FROM bankaccounts WHERE (OwnerID = ? OR AccountMember Like ?) AND flagDeleted = 0";
		List<Object> mapping = new ArrayList<>();
		mapping.add(playerUUID);
		// Wrapped in % wildcards so LIKE matches the UUID anywhere inside the comma-separated
		// member text, e.g. member text "A,B," matches a search for B.
		mapping.add("%" + playerUUID + "%");

		return ExecuteQuery(sql, mapping, Bankaccount.class);
	}

	@Override
	public Bankaccount getBankaccountByID(String id) {
		String sql = "SELECT * FROM bankaccounts WHERE AccountID = ? AND flagDeleted = 0";
		List<Object> mapping = new ArrayList<>();
		mapping.add(id);
		ArrayList<Bankaccount> result = ExecuteQuery(sql, mapping, Bankaccount.class);

		// AccountID is the primary key, so at most one row comes back; an unknown or soft-deleted
		// id yields null.
		return result.size() == 0 ? null : result.get(0);
	}

	@Override
	public ArrayList<Transaction> getTransactionsFromBankaccount(Bankaccount bankaccount) {
		// Newest first. The id is bound twice because a placeholder appears on each side of the
		// OR.
		String sql = "SELECT * FROM transactions WHERE ReceiverAccountID = ? OR SenderAccountID = ? ORDER BY TransactionDate DESC";
		ArrayList<Object> mapping = new ArrayList<>();
		mapping.add(bankaccount.AccountID);
		mapping.add(bankaccount.AccountID);

		return ExecuteQuery(sql, mapping, Transaction.class);
	}

	@Override
	public Transaction getTransactionByID(String id) {
		String sql = "SELECT * FROM transactions WHERE TransactionID = ?";
		List<Object> mapping  = new ArrayList<>();
		mapping.add(id);

		ArrayList<Transaction> result = ExecuteQuery(sql, mapping, Transaction.class);
		// Transactions carry no deletion flag, so any stored id is found; an unknown id yields
		// null.
		return result.size() < 1 ? null : result.get(0);
	}

	@Override
	public Boolean addMemberToBankaccount(String bankaccountID, OfflinePlayer offlinePlayer) {
		Bankaccount bankaccount = getBankaccountByID(bankaccountID);
		if (bankaccount != null) {
			if (offlinePlayer != null) {
				// members are stored as a comma-terminated list of UUIDs
				String sql = "UPDATE bankaccounts SET AccountMember = " + (bankaccount.AccountMember.size() == 0 ? ("?") : ("CONCAT(AccountMember, ?)")) + " WHERE AccountID = ? AND flagDeleted = 0";
				ArrayList<Object> mapping = new ArrayList<>();
				mapping.add(offlinePlayer.getUniqueId().toString() + ",");
				mapping.add(bankaccountID);

				// True only if exactly one row changed. A null player is logged and yields false,
				// as does an unknown or soft-deleted account.
				return ExecuteNonQuery(sql, mapping) == 1;
			} else {
				BankManager.Log("player is null");
			}

		} else {
			return false;
		}
		return false;
	}

	@Override
	public Boolean addMemberToBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer) {
		return addMemberToBankaccount(bankaccount.AccountID, offlinePlayer);
	}

	@Override
	public Boolean removeMemberFromBankaccount(String bankaccountID, OfflinePlayer offlinePlayer) {
		String sql = "SELECT * FROM bankaccounts WHERE flagDeleted = 0 AND AccountID = ?";
		ArrayList<Object> selectMapping = new ArrayList<Object>();
		selectMapping.add(bankaccountID);
		ArrayList<Bankaccount> result = ExecuteQuery(sql, selectMapping, Bankaccount.class);

		if (result.size() < 1) {
			return false;
		}

		// Captured before the removal only for the log line below.
		String join = String.join(",", result.get(0).AccountMember);
		result.get(0).AccountMember.remove(offlinePlayer.getUniqueId().toString());
		// Rebuilt in the comma-terminated form: removing A from [A, B] gives "B,", and removing
		// the last member gives an empty string. A UUID not in the list leaves the text unchanged,
		// but the update still runs.
		String newAccountMember = String.join(",", result.get(0).AccountMember) + (result.get(0).AccountMember.isEmpty() ? "" : ",");
		BankManager.Log("old accountmemberstring: " + join);
		BankManager.Log("new accountmemberstring: " + newAccountMember);

		sql = "UPDATE bankaccounts SET AccountMember = ? WHERE flagDeleted = 0 AND AccountID = ?";
		ArrayList<Object> mapping = new ArrayList<Object>();
		mapping.add(newAccountMember);
		mapping.add(bankaccountID);

		return ExecuteNonQuery(sql, mapping) == 1;
	}

	@Override
	public Boolean removeMemberFromBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer) {
		return removeMemberFromBankaccount(bankaccount.AccountID, offlinePlayer);
	}

	@Override
	public Boolean isPlayerMemberInBankaccount(String bankaccountID, OfflinePlayer offlinePlayer) {
		Bankaccount bankaccount = getBankaccountByID(bankaccountID);
		// Relies on Bankaccount.getMembers to turn the stored UUIDs into players; a missing or
		// soft-deleted account counts as no membership.
		return bankaccount != null && bankaccount.getMembers().contains(offlinePlayer);
	}

	@Override
	public Boolean isPlayerMemberInBankaccount(Bankaccount bankaccount, OfflinePlayer offlinePlayer) {
		return isPlayerMemberInBankaccount(bankaccount.AccountID, offlinePlayer);
	}

	@Override
	public void deleteBankaccount(Bankaccount bankaccount) {
		deleteBankaccount(bankaccount.AccountID);
	}

	@Override
	public void deleteBankaccount(String bankaccountID) {
		// Soft delete: the row stays but is hidden from lookups that filter on flagDeleted = 0,
		// and reactivateBankaccount clears the flag again. The affected row count is ignored.
		String sql = "UPDATE bankaccounts SET flagDeleted = 1 WHERE AccountID = ?";
		List<Object> mapping = new ArrayList<>();
		mapping.add(bankaccountID);
		ExecuteNonQuery(sql, mapping);
	}

	@Override
	public void reactivateBankaccount(Bankaccount bankaccount) {
		reactivateBankaccount(bankaccount.AccountID);
	}

	@Override
	public void reactivateBankaccount(String bankaccountID) {
		String sql = "UPDATE bankaccounts SET flagDeleted = 0 WHERE AccountID = ?";
		List<Object> mapping = new ArrayList<>();
		mapping.add(bankaccountID);
		ExecuteNonQuery(sql, mapping);
	}

	@Override
	public Boolean removeBalanceFromBankaccount(Bankaccount bankaccount, double amount) {
		return removeBalanceFromBankaccount(bankaccount.AccountID, amount);
	}

	@Override
	public Boolean removeBalanceFromBankaccount(String bankaccountID, double amount) {
		// Applies to soft-deleted accounts too. The amount goes out in hundredths, e.g. 2.5
		// becomes 250.0. True only when one row changed, so an unknown id gives false.
		String sqlString = "UPDATE bankaccounts SET Balance = Balance - ? WHERE AccountID = ?";
		List<Object> mappingList = new ArrayList<>();
		mappingList.add(amount * 100);
		mappingList.add(bankaccountID);
		return ExecuteNonQuery(sqlString, mappingList) == 1;
	}

	@Override
	public Boolean addBalanceToBankaccount(Bankaccount bankaccount, double amount) {
		return addBalanceToBankaccount(bankaccount.AccountID, amount);
	}

	@Override
	public Boolean addBalanceToBankaccount(String bankaccountID, double amount) {
		String sql = "UPDATE bankaccounts SET Balance = Balance + ? WHERE AccountID = ?";
		List<Object> mapping = new ArrayList<>();
		// Same hundredths scaling as the withdrawal above: an amount of 0.75 is sent as 75.0.
		mapping.add(amount * 100);
		mapping.add(bankaccountID);
		return ExecuteNonQuery(sql, mapping) == 1;
	}

	@Override
	public Boolean changeBankaccountDescription(Bankaccount bankaccount, String newDescription) {
		String sql = "UPDATE bankaccounts SET Description = ? WHERE AccountID = ?";
		ArrayList<Object> mapping = new ArrayList<>();
		mapping.add(newDescription);
		mapping.add(bankaccount.AccountID);

		// True only when exactly one row was updated; there is no flagDeleted filter here.
		return ExecuteNonQuery(sql, mapping) == 1;
	}

	@Override
	public Boolean addBankaccountToDB(Bankaccount bankaccount) {
		String sql = "INSERT INTO bankaccounts (AccountID, OwnerID, AccountMember, Balance, Description, flagDeleted) VALUES (?, ?, ?, ?, ?, ?)";
		// Builds the comma-terminated member text that ExecuteQuery reads back, e.g. [A, B]
		// becomes "A,B,"; an empty list gives an empty string.
		StringBuilder listString = new StringBuilder();
		for (String string : bankaccount.AccountMember) {
			listString.append(string).append(",");
		}
		List<Object> mapping = new ArrayList<>();
		mapping.add(bankaccount.AccountID);
		mapping.add(bankaccount.OwnerID);
		mapping.add(listString.toString());
		// The balance is scaled to hundredths and bound as its string form, e.g. 12.5 becomes
		// "1250.0".
		mapping.add(String.valueOf(bankaccount.Balance * 100));
		mapping.add(bankaccount.Decription);
		mapping.add(bankaccount.flagDeleted);

		return ExecuteNonQuery(sql, mapping) == 1;
	}

	@Override
	public Boolean addTransactionToDB(Transaction transaction) {
		String sql = "INSERT INTO transactions (TransactionID, SenderAccountID, TransactionValue, TransactionReason, ReceiverAccountID, Message, SenderUUID, TransactionDate)" +
					 "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		// Values are bound by position, so the column order in this INSERT must match the order of
		// the list returned by getValuesForMapping.
		return ExecuteNonQuery(sql, transaction.getValuesForMapping()) == 1;
	}

	private void initialize() {
		// Nothing can be set up without a connection.
		if (connection == null) {
			return;
		}

		String sqlForCreatingTransactionsTable = "CREATE TABLE IF NOT EXISTS transactions ("
				+ "TransactionID char(36),"
				+ "SenderAccountID char(36),"
				+ "TransactionValue int,"
				+ "TransactionReason text,"
				+ "ReceiverAccountID char(36),"
				+ "Message text,"
				+ "SenderUUID char(36),"
				+ "TransactionDate date,"
				+ "PRIMARY KEY (TransactionID)"
				+ ");";
		ExecuteNonQuery(sqlForCreatingTransactionsTable, null);

		String sqlForCreatingBankAccountsTable = "CREATE TABLE IF NOT EXISTS bankaccounts ("
				+ "AccountID char(36),"
				+ "OwnerID char(36),"
				+ "AccountMember text,"
				+ "Balance int,"
				+ "Description text,"
				+ "flagDeleted BOOLEAN,"
				+ "PRIMARY KEY (AccountID)"
				+ ");";
		ExecuteNonQuery(sqlForCreatingBankAccountsTable, null);
		// Set even if a CREATE failed, because ExecuteNonQuery reports failures as 0 rather than
		// throwing. From here on, each statement checks the connection first.
		tablechecked = true;
	}

	/**
	 * Binds each mapping entry by position, starting at 1, with setObject and returns the affected
	 * row count. A failed connection check or any SQLException yields 0, which callers read as
	 * failure.
	 */
	public synchronized int ExecuteNonQuery(String sql, List<Object> mapping) {
		if (tablechecked && !checkConnectionToDb()) {
			return 0;
		}
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			if (mapping != null) {
				int index = 1;
				for (Object object : mapping) {
					statement.setObject(index, object);
					index++;
				}
			}

			BankManager.Debug(getClass(), statement.toString());
			log(statement.toString());
			return statement.executeUpdate();
		} catch (SQLException e) {
			BankManager.Debug(getClass(), e.getMessage());
			return 0;
		}
	}

	/**
	 * Returns one instance of clazz per row, built through its public no-argument constructor. A
	 * failed connection check returns an empty list, and any exception ends the read and returns
	 * the rows built so far.
	 */
	public synchronized <E> ArrayList<E> ExecuteQuery(String sql, List<Object> mapping, Class<E> clazz) {
		ArrayList<E> returnValue = new ArrayList<>();
		if (tablechecked && !checkConnectionToDb()) {
			return returnValue;
		}

		// Closing the statement also closes its result set.
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			if (mapping != null) {
				int index = 1;
				for (Object object : mapping) {
					// Unlike ExecuteNonQuery, every parameter is bound as a string, so numbers are
					// sent in their toString form.
					statement.setString(index, object.toString());
					index++;
				}
			}
			ResultSet resultSet = statement.executeQuery();
			BankManager.Debug(getClass(), statement.toString());
			log(statement.toString());
			Constructor<E> constructor = clazz.getConstructor();

			while (resultSet.next()){
				E object = constructor.newInstance();
				// getFields returns only public fields, and their order decides which column each
				// one receives, so it has to line up with the table's column order.
				Field[] fields = object.getClass().getFields();

				// columns are mapped onto the public fields by position; money values are stored in cents
				for (int i = 0; i<fields.length; i++) {
					if (fields[i].getType().isEnum()) {
						// An enum field takes the constant whose name equals the column text; an
						// unknown name throws and stops the read.
						fields[i].set(object,  Enum.valueOf((Class<Enum>) fields[i].getType(), resultSet.getString(i + 1)));
					}
					else if (Collection.class.isAssignableFrom(fields[i].getType())) {
						ArrayList<String> list = new ArrayList<>();
						// Text without any comma yields an empty list. "A,B," splits to [A, B]
						// because split drops the trailing empty string.
						if (resultSet.getString(i + 1).contains(",")) {
							String[] splitted = resultSet.getString(i+1).split(",");
							list.addAll(Arrays.asList(splitted));
						}
						fields[i].set(object, list);
					}
					else if (fields[i].getName().equals("Balance")) {
						// Converts stored hundredths back to a double, e.g. 1250 becomes 12.5.
						fields[i].set(object, (double) Integer.parseInt(resultSet.getObject(i + 1).toString()) / 100);
					}
					else if(fields[i].getName().equals("TransactionValue")) {
						fields[i].set(object, (double) Integer.parseInt(resultSet.getObject(i+1).toString()) / 100);
					}
					else {
						// Other columns are assigned as the driver returns them, so the field type
						// has to accept that object.
						fields[i].set(object, resultSet.getObject(i + 1));
					}
				}
				returnValue.add(object);
			}

			return returnValue;
		} catch (Exception e) {
			BankManager.Debug(getClass(), e.getMessage());
			return returnValue;
		}
	}

	/**
	 * A probe query against bankaccounts. Any failure, including a closed connection or a missing
	 * table, counts as a dead connection.
	 */
	private Boolean testconnection() {
		try {
			String sql = "SELECT * FROM bankaccounts";
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Connects lazily on first use, then probes the live connection and reconnects through Main.db
	 * when the probe fails. Returns false when no connection could be made or Main.db is unset.
	 */
	private Boolean checkConnectionToDb(){
		if (connection == null) {
			if (connect()) {
				BankManager.Log(ChatColor.GREEN + "successfully connected!");
			}
		}

		if (connection == null) {
			BankManager.Log(ChatColor.RED + "NO connection!");
			return false;
		}

		if (Main.db == null){
			return false;
		}

		try{
			if (!testconnection()){
				if (Main.db.connect()){
					BankManager.Log(ChatColor.GREEN + "successfully connected!");
					return true;
				}
				return false;
			}
			return true;
		} catch (Exception e){
			BankManager.Log(ChatColor.RED + "ERROR while trying to connect: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Limits a run of failed log writes to one console message; the next successful write resets
	 * it.
	 */
	private Boolean logWriteFailed = false;
	private void log(String sql) {
		BankManager.Debug(getClass(), sql);
		if (!logSql)
			return;
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
			String stringToAdd = String.format("[%s]: %s", new Date().toString(), sql);
			writer.append(stringToAdd);
			writer.newLine();
			logWriteFailed = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (!logWriteFailed) {
				BankManager.Log(ChatColor.RED + "Error while trying to post sql into sql log!");
			}

			logWriteFailed = true;
		}
	}

	@Override
	public Boolean isOnline() {
		// Reports only whether a connection object exists; unlike checkConnectionToDb, it does not
		// contact the server.
		return connection != null;
	}
}
