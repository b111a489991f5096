package app.module.impl;

import app.module.HttpProtocol;
import app.plugin.util.LogTag;

public class HttpServiceImpl implements HttpProtocol {

    public String tag = LogTag.buildLogTag("HttpImpl");
}
