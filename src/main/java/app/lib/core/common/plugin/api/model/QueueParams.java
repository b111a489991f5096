package app.lib.core.common.plugin.api.model;

/** Extra values of a queue request; queueIndex is the priority queue the server offered. */
public class QueueParams {
    public Integer queueIndex;
}
