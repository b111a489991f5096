package app.gaming.launch;

import android.view.View;

import app.event.EventBusHolder;
import app.event.EventDispatcher;
import app.queue.DequeueRequest;
import app.plugin.ServiceLocator;
import ui.contract.SocketContract;
import app.service.model.ComponentRegistry;

import kotlin.jvm.internal.Intrinsics;

public final class OnPushClickListener implements View.OnClickListener {
    public final s.j.a.a_2 action;

    public OnPushClickListener(s.j.a.a_2 function0) {
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        ComponentRegistry dequeueRequest = new DequeueRequest();
        SocketContract socketContract = ServiceLocator.getModuleService("push", SocketContract.class);
        String message = dequeueRequest.toString();
        Intrinsics.checkNotNullExpressionValue(message, "requestDequeue.toString()");
        socketContract.send(message);
        ((EventDispatcher) EventBusHolder.dispatcher).post(dequeueRequest);
        this.action.invoke();
    }
}
