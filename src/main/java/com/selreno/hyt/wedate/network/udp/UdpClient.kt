/*
 * Sends one JSON request to the chat host over UDP and hands the reply text back on the main
 * thread. requestLocation and bindPhone each build a request bean, serialize it with Gson and
 * start a new thread that runs UdpRequestTask. The task sends one datagram, waits for one reply
 * and reports it through ResultCallback. Failures, including a timeout, are reported as an empty
 * string.
 */
package com.selreno.hyt.wedate.network.udp

import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.bean.UDPBindBean
import com.selreno.hyt.wedate.bean.UDPServerBean
import com.selreno.hyt.wedate.callback.CompleteCallback
import com.selreno.hyt.wedate.tools.ThreadUtils
import com.google.gson.Gson
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class UdpClient {

    /**
     * Fills the location args (lat, lon, a fixed ver value and count) and returns at once; the
     * reply arrives later through callback on the main thread.
     */
    fun requestLocation(lat: Double, lon: Double, count: Int, callback: ResultCallback) {
        val sSData = UDPServerBean()
        val argd = UDPServerBean.ArgsBean()
        val loc = UDPServerBean.ArgsBean.LocBean()
        loc.lat = lat
        loc.lon = lon
        argd.ver = 65537
        argd.count = count
        argd.loc = loc
        sSData.args = argd
        val text = Gson().toJson(sSData)
        // Each call gets its own thread and socket, so requests share no state, and replies to
        // several calls may come back in any order.
        Thread(UdpRequestTask(text, callback)).start()
    }

    /**
     * Only the phone number goes into the args; the send-and-wait path is the same as in
     * requestLocation.
     */
    fun bindPhone(phone: String, callback: ResultCallback) {
        val sSData = UDPBindBean()
        val argd = UDPBindBean.ArgsBean()
        argd.phone = phone

        sSData.args = argd
        val text = Gson().toJson(sSData)
        Thread(UdpRequestTask(text, callback)).start()
    }

    /**
     * Handles a single request and reply; the socket is created in run and closed in finally on
     * every path.
     */
    private class UdpRequestTask(private val message: String, val callback: ResultCallback) : Runnable {
        private val port = Constants.udpPort
        private val host = Constants.chatHost
        private var socket: DatagramSocket? = null
        private var sendPacket: DatagramPacket? = null
        private var receivePacket: DatagramPacket? = null
        /**
         * DatagramSocket.receive cuts any reply longer than 1024 bytes down to this size.
         */
        private val receiveBuffer = ByteArray(1024)

        override fun run() {
            try {
                socket = DatagramSocket()
                // Receive blocks for at most 6000 ms; after that a SocketTimeoutException goes to
                // the catch, which gives an empty result.
                socket?.soTimeout = 6000
                val address = InetAddress.getByName(host)
                val sendBytes = message.toByteArray(Charsets.UTF_8)
                sendPacket = DatagramPacket(sendBytes, sendBytes.size, address, port)
                socket?.send(sendPacket)
                // receive
                receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)
                socket?.receive(receivePacket)
                val receiveData = receivePacket?.data
                if (receiveData != null) {
                    // The buffer is always 1024 bytes, so only the first length bytes are copied;
                    // for example, a 200-byte reply becomes a 200-byte array without the buffer's
                    // trailing zeros.
                    val trueData = ByteArray(receivePacket!!.length)
                    System.arraycopy(receiveData, 0, trueData, 0, trueData.size)
                    // onResult runs on the main thread, not on this worker thread.
                    ThreadUtils.runOnMainThread(object :CompleteCallback{
                        override fun onComplete() {
                            callback.onResult(String(trueData, Charsets.UTF_8))
                        }
                    })
                } else {
                    ThreadUtils.runOnMainThread(object :CompleteCallback{
                        override fun onComplete() {
                            callback.onResult("")
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, such as an unknown host, a send error or a timeout, is reported as
                // an empty string, the same as a missing reply.
                ThreadUtils.runOnMainThread(object :CompleteCallback{
                    override fun onComplete() {
                        callback.onResult("")
                    }
                })
            } finally {
                socket?.close()
            }
        }
    }

    /**
     * Receives the raw reply text; an empty string means no usable reply arrived.
     */
    interface ResultCallback {
        fun onResult(jsonString: String)
    }
}
