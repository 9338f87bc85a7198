/*
 * Asks the user to confirm booking or cancelling a block, sends the matching BookingRequest and
 * reacts to the server's answer. createBookingDialog picks its texts from the block's booked flag.
 * On confirmation it calls sendBookingRequest with POST to book or DELETE to cancel. On status 200
 * the stored block is updated, the caller's callback is notified and user data is synced; error
 * answers become dialogs or toasts on the UI thread. The static blockId carries the id from the
 * dialog into the request, so it must be set before sendBookingRequest reads it.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.support.annotation.Nullable;
import android.widget.Toast;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.BookingRequest;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDialogHelper {

    /**
     * Receives the block as it was written to the database after a successful booking or
     * cancellation; error answers never reach it.
     */
    public interface BookingHelperCb {
        void onBookingUpdate(@Nullable Block block);
    }

    /**
     * Holds the block id of the most recently confirmed dialog. sendBookingRequest reads it once
     * when it starts, and the request and the success reload use that copy.
     */
    static private long blockId;

    /**
     * Returns the dialog without showing it, so the caller must show it. The block is loaded once
     * here, and that instance's booked flag picks both the texts and, at click time, the request
     * type.
     */
    public static Dialog createBookingDialog(final long blockId, final BookingHelperCb bookingHelperCallback) {
        BookingDialogHelper.blockId = blockId;

        final Block block = DatabaseController.getDaoSession().getBlockDao().load(BookingDialogHelper.blockId);

        String title;
        String msg;
        String posBtnText;
        String negBtnText = L.get("generalui//button//btn_cancel");
        if (block.getIsBooked()) {
            // we need to cancel
            title = L.get("features//events//eventdetails//alert//AlertTitle//alert_title_cancel_booking");
            msg = GlobalPreferences.getInstance().getBookingMessageDelete();
            posBtnText = L.get("features//events//eventdetails//button//btn_cancel_booking");
        } else {
            // we want to book
            title = L.get("features//events//eventdetails//alert//AlertTitle//alert_title_booking");
            msg = GlobalPreferences.getInstance().getBookingMessageConfirm();
            posBtnText = L.get("features//events//eventdetails//button//btn_request_booking");
        }

        MeaDialogHelper.get()
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(posBtnText)
                .setNegativeButton(negBtnText);

        Dialog dialog = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // Restores this dialog's own block id, because another dialog created in the
                // meantime may have overwritten the shared field before this button was pressed.
                BookingDialogHelper.blockId = blockId;
                if (block.getIsBooked()) {
                    sendBookingRequest(BookingRequest.eType.DELETE, bookingHelperCallback);
                } else {
                    sendBookingRequest(BookingRequest.eType.POST, bookingHelperCallback);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                return;
            }
        });

        return dialog;
    }

    /**
     * Shows the dialog immediately. The positive button text is empty, so only the close button
     * carries a label, and both button handlers are empty.
     */
    public static void createBookingErrorDialog(String msg) {
        String title = L.get("generalui//Alert//AlertTitle//alert_title_advice");
        String negBtnText = L.get("generalui//button//btn_close");

        MeaDialogHelper.get()
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("")
                .setNegativeButton(negBtnText);

        Dialog d = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        d.show();
    }

    private static void sendBookingRequest(final BookingRequest.eType type, final BookingHelperCb bookingHelperCallback) {
        final long requestBlockId = blockId;
        BookingRequest bookingRequest = new BookingRequest() {
            @Override
            protected void interrupted() {
                // On interruption the same request is sent again with the same type, callback and
                // id. The field is restored first because the new call reads its id from it.
                blockId = requestBlockId;
                sendBookingRequest(type, bookingHelperCallback);
            }
        };
        bookingRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object status) {
                // Only status 200 changes anything here; any other value leaves the block
                // untouched.
                int code = (int) status;
                if (code == 200) {
                    Block block = DatabaseController.getDaoSession().getBlockDao().load(requestBlockId);

                    // Booking also adds the block to the planner and cancelling removes it, so
                    // both flags move together. The update is stored before the callback and the
                    // sync run, so both see the new state.
                    if (type.equals(BookingRequest.eType.POST)) {
                        block.setIsBooked(true);
                        block.setInPlaner(true);
                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_booking_success"), Toast.LENGTH_LONG).show();
                    } else {
                        block.setIsBooked(false);
                        block.setInPlaner(false);
                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_cancellation_success"), Toast.LENGTH_LONG).show();
                    }

                    DatabaseController.getDaoSession().getBlockDao().update(block);
                    if (bookingHelperCallback != null) {
                        bookingHelperCallback.onBookingUpdate(block);
                    }
                    UserDataHelper.syncUserData();
                }
            }
        });

        bookingRequest.setErrorCallback(new BaseRequest.ErrorCallback() {
            @Override
            public void onError(int statusCode, String statusMessage, String errorMsg) {
                try {
                    // errorMsg should be JSON. Otherwise the exception is printed and the user
                    // sees the generic booking-failed toast.
                    JSONObject json = new JSONObject(errorMsg);
                    String errorMessage = json.optString("message", "");

                    // The status code and message text decide the reaction. For 409, "booking at
                    // the same time" opens the configured meanwhile dialog. "booking disabled" and
                    // "no user_id" show the booking-failed toast, "booking closed" shows the
                    // cancellation-failed toast, and any other 409 message shows nothing. A 424
                    // opens a dialog with the configured booking-full message, and every other
                    // status shows the booking-failed toast.
                    switch (statusCode)
                    {
                        case 409:
                            if (errorMessage.equals("booking at the same time")) {
                                // Each reaction is passed to Utils.runInUiThread, so dialogs and
                                // toasts are created on the UI thread whichever thread calls
                                // onError.
                                Utils.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createBookingErrorDialog(GlobalPreferences.getInstance().getBookingMessageMeanwhile());
                                    }
                                });

                            }
                            if (errorMessage.equals("booking disabled")) {
                                Utils.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_booking_failed"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            if (errorMessage.equals("no user_id")) {
                                Utils.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_booking_failed"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            if (errorMessage.equals("booking closed")) {
                                Utils.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_cancellation_failed"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                            case 424:
                            Utils.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createBookingErrorDialog(GlobalPreferences.getInstance().getBookingMessageFull());
                                }
                            });
                            break;
                        default:
                            Utils.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_booking_failed"), Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a server answer gets the toast; internal codes (-69 is re-sent by
                    // interrupted()) still show nothing, as before.
                    if (statusCode > 0) {
                        Utils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//Events//EventDetails//Label//lbl_booking_failed"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        // Uses the id captured at the start of this call, not the shared field, which may have
        // changed since.
        bookingRequest.execute(type, requestBlockId);
    }
}
