/*
 * Checks WebViewUtil.handleUrl for a signed-in user. Placeholders written in braces or in brackets
 * are all filled, the touserid value coming from the extra map. ieep_secret is filled in where the
 * URL already has it, and added as a query parameter where it does not.
 */
package com.valvivo.ieepparent.util;

import static org.junit.Assert.assertEquals;

import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilTest {

    /**
     * Hashes the UTF-8 bytes and pads the hex with zeros to two digits per byte. An MD5 digest of
     * 16 bytes gives the format %032x, which keeps leading zeros that BigInteger would drop.
     */
    private static String hex(String algorithm, String s) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
    }

    @Test
    public void handleUrlFillsPlaceholdersInBothFormsAndAddsTheSecret() throws Exception {
        TestSupport.signIn();
        // The expected secret is the SHA-1 hex of uid 3001 followed by the fixed salt, then the
        // MD5 hex of that result.
        String secret = hex("MD5", hex("SHA-1", "3001YOUR_SECRET_SALT"));
        WebViewUtil util = WebViewUtil.getInstance();
        assertEquals("http://w.example/p?u=3001&k=1001&c=2001&r=1&h=3001a0&a=ieepjz&cl=1&v=1.0.0&t=9&ieep_secret=" + secret,
                util.handleUrl("http://w.example/p?u={uid}&k=[kid]&c={cid}&r=[role]&h={hxuid}&a={appid}&cl=[client]&v={appver}&t=[touserid]&ieep_secret={ieep_secret}",
                        Collections.singletonMap("touserid", "9")));
        // With no query, the secret starts one with "?"; with a query, it is added after "&". A
        // [secret] placeholder in the URL gets the same value.
        assertEquals("http://w.example/p?ieep_secret=" + secret, util.handleUrl("http://w.example/p", null));
        assertEquals("http://w.example/p?x=" + secret + "&ieep_secret=" + secret, util.handleUrl("http://w.example/p?x=[secret]", null));
    }
}
