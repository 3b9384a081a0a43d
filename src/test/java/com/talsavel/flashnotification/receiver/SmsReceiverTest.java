/*
 * Builds raw SMS-DELIVER PDUs by hand and wraps them in SMS_RECEIVED intents. It checks that an
 * SMS flashes three times only when the SMS switch is on. It also checks that onReceiveSMS
 * broadcasts the code, limited to the app's own package, only for certain senders. FlashManager is
 * reset around each test, so a null instance means no flash was started.
 */
package com.talsavel.flashnotification.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import com.android.internal.telephony.GsmAlphabet;
import com.talsavel.flashnotification.FlashTestSupport;
import com.talsavel.flashnotification.service.FlashManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FlashTestSupport.resetFlashManager();
    }

    @After
    public void tearDown() {
        FlashTestSupport.resetFlashManager();
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender, in the GSM 7-bit alphabet. */
    private static byte[] pdu(String sender, String body) throws Exception {
        // Each packed array starts with its length in septets, followed by the packed characters.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                          // no service centre address
        out.write(0x04);                          // SMS-DELIVER
        // For "ODDEVN", 6 characters take 42 bits, and (6*7+3)/4 rounds 42/4 up to 11 semi-octets.
        out.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        out.write(0xD0);                          // alphanumeric address
        // Skips the packed array's septet-count byte, since the address length has already been
        // written above.
        out.write(address, 1, address.length - 1);
        out.write(0x00);                          // protocol identifier
        out.write(0x00);                          // GSM 7-bit
        out.write(new byte[]{0x62, 0x21, 0x51, 0, 0, 0, 0}, 0, 7); // 2026-12-15 00:00:00
        out.write(text, 0, text.length);          // length in septets, then the text
        return out.toByteArray();
    }

    private static Intent sms(String sender, String body) throws Exception {
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(sender, body)});
    }

    @Test
    public void smsBlinksThreeTimesWhenSwitchedOn() throws Exception {
        FlashTestSupport.switchOn(context, false, true);
        context.sendBroadcast(sms("ODDEVN", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        // Three repeats, matching the SMS flash the receiver starts.
        FlashTestSupport.awaitLog("Flash run: on 200 off 200 repeat 3");
    }

    @Test
    public void smsDoesNotBlinkWithTheSmsSwitchOff() throws Exception {
        FlashTestSupport.switchOn(context, true, false);
        context.sendBroadcast(sms("ODDEVN", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        // With the SMS switch off, no FlashManager is created at all.
        assertNull(FlashManager.instance);
    }

    @Test
    public void gatewayCodeIsBroadcastInPackageAndOtherSendersIgnored() throws Exception {
        // Called directly without setting any switches; only the sender and the body differ
        // between the two cases.
        new SmsReceiver().onReceiveSMS(context, sms("AD-ODDEVN", "Your code is 4821"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("4821", sent.get(0).getStringExtra("otp"));
        // The broadcast is limited to this app's package, so other apps don't receive the code.
        assertEquals(context.getPackageName(), sent.get(0).getPackage());

        // Clears the captured broadcasts, so the next check sees only what the second SMS sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        new SmsReceiver().onReceiveSMS(context, sms("BANK", "Your code is 4821"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
