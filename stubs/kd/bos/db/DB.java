package kd.bos.db;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's database: one in-memory H2 database holding the schema of
 * src/main/resources/scf-schema.sql and the data of a SQL file the user gives.
 */
public final class DB {

    private static Connection connection;

    /** Empties the database, lays the schema anew and runs the given SQL data file. */
    public static void load(String dataFile) {
        try (var statement = get().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute(new String(DB.class.getResourceAsStream("/scf-schema.sql").readAllBytes(), "UTF-8"));
            statement.execute(Files.readString(Path.of(dataFile)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public static synchronized Connection get() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:scf;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        }
        return connection;
    }

    /** Runs a query with its values bound as parameters; each row is keyed by its column labels. */
    public static List<DynamicObject> query(String sql, List<Object> params) {
        try (PreparedStatement statement = get().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object value = params.get(i);
                statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
            }
            List<DynamicObject> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    DynamicObject row = new DynamicObject();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.set(meta.getColumnLabel(i), resultSet.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in " + sql, e);
        }
    }

    private DB() {}
}
