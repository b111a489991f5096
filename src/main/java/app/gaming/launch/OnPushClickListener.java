/*
 * Click listener that sends a dequeue request over the push module's socket, posts the same
 * request object on the event bus, then runs the supplied action.
 */
package app.gaming.launch;

import android.view.View;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.queue.DequeueRequest;
import app.plugin.ServiceLocator;
import ui.contract.SocketContract;
import app.plugin.request.ComponentRegistry;

import kotlin.jvm.internal.Intrinsics;

public final class OnPushClickListener implements View.OnClickListener {
    public final kotlin.jvm.functions.Function0 action;

    public OnPushClickListener(kotlin.jvm.functions.Function0 function0) {
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        ComponentRegistry dequeueRequest = new DequeueRequest();
        SocketContract socketContract = ServiceLocator.getModuleService("push", SocketContract.class);
        // The request travels as its toString text; the null check makes a null string fail here
        // rather than inside the socket call.
        String message = dequeueRequest.toString();
        Intrinsics.checkNotNullExpressionValue(message, "requestDequeue.toString()");
        socketContract.send(message);
        ((EventBus2) EventBusHolder.instance).post(dequeueRequest);
        this.action.invoke();
    }
}
