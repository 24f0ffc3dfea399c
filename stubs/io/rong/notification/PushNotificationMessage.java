// Stand-in for the RongCloud IM service: a push notification about a chat message. No push
// arrives here, so none is ever made.
package io.rong.notification;

public class PushNotificationMessage {
}
