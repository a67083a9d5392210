/*
 * Builds the data manager the plugin stores its accounts in: a MySQL-backed one whose connection
 * details come from the plugin config, or a file-backed one. The MySQL path reloads the config
 * into the static fields on every call, so config changes apply the next time a manager is built.
 */
package com.elravio.bankplugin.database;

import com.elravio.bankplugin.managers.ConfigManager;

public class DatabaseFactory {

    private static String ip;
    private static String port;
    private static String database;
    private static String user;
    private static String password;
    public enum DbType {
        MYSQL,
        FILE
    }
    public static IDbDataManager getDataManager(DbType db) {
        switch (db) {
            case MYSQL:
                return new MySQLDataManager(getMySQLConnectionString(), user, password);
            case FILE:
                return new FileDataManager();
            default:
                return new FileDataManager();
        }
    }

    public static IDbDataManager getTestMySQLDataManager(String ip, String port, String database, String user, String password) {
        return new MySQLDataManager(String.format("jdbc:mysql://%s:%s/%s", ip, port, database), user, password);
    }

    private static String getMySQLConnectionString() {
        updateMySqlConfigs();
        return String.format("jdbc:mysql://%s:%s/%s", ip, port, database);
    }

    private static void updateMySqlConfigs() {
        ip = (String) ConfigManager.getValue("mysql-ip");
        // toString accepts a port stored as a number, e.g. Integer 3306 becomes "3306".
        port = ConfigManager.getValue("mysql-port").toString();
        database = (String) ConfigManager.getValue("mysql-database");
        user = (String) ConfigManager.getValue("mysql-user");
        // A missing password becomes an empty string rather than null.
        password = ConfigManager.getValue("mysql-password") == null ? "" : (String) ConfigManager.getValue("mysql-password");
    }

}
