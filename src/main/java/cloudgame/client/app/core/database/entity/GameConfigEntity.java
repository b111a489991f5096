package cloudgame.client.app.core.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One row of the per-game confirm store: a game code and the confirm detail kept for it. */
@Entity(tableName = "table_game_config")
public class GameConfigEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "game_code")
    public String gameCode;

    @ColumnInfo(name = "confirm_detail")
    public String confirmDetail;

    public GameConfigEntity(@NonNull String gameCode, String confirmDetail) {
        this.gameCode = gameCode;
        this.confirmDetail = confirmDetail;
    }
}
