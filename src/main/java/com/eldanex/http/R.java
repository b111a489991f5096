package com.eldanex.http;

public final class R {
}
