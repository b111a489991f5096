package plugin.upgrade;

public interface UpdateListener {
}
