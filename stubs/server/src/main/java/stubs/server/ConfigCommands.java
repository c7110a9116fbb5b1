package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct.Errors;

/**
 * Configs: the system configs (16) and each user's own, by name (340 query, 341 write, 342 read, 343 add,
 * 344 delete), and the city list 345. A user config is JSON; add merges the fields of a JSON object into it,
 * delete removes fields.
 */
final class ConfigCommands {
    /** The status value of 345 when the city list is unchanged. */
    static final int UNCHANGED = 67;

    private ConfigCommands() {
    }

    static void register(ChatServer server) {
        Store store = server.store();
        server.onOpen(16, (s, body) -> {
            Pbcfg.ConfigSysQuery req = Pbcfg.ConfigSysQuery.parseFrom(body);
            Pbcfg.ConfigSysQueryResponse.Builder r = Pbcfg.ConfigSysQueryResponse.newBuilder().setStatus(Errors.None);
            for (Map.Entry<String, byte[]> e : store.sysConfigs().entrySet()) {
                if (req.getNamesCount() == 0 || req.getNamesList().contains(e.getKey())) {
                    r.addCfgs(Pbcfg.ConfigSys.newBuilder().setName(e.getKey()).setCfg(ByteString.copyFrom(e.getValue())));
                }
            }
            return r.build();
        });
        server.on(345, (s, body) -> citys(store, Pbcfg.ConfigQueryCitys.parseFrom(body)));
        server.on(340, (s, body) -> {
            Pbcfg.ConfigUserQuery.parseFrom(body);
            return Pbcfg.ConfigUserQueryResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(341, (s, body) -> {
            Pbcfg.ConfigUserWrite req = Pbcfg.ConfigUserWrite.parseFrom(body);
            store.setUserConfig(s.uid(), req.getName(), req.getCfg().toByteArray());
            return Pbcfg.ConfigUserWriteResponse.newBuilder().setStatus(Errors.None).build();
        });
        server.on(342, (s, body) -> {
            Pbcfg.ConfigUserRead req = Pbcfg.ConfigUserRead.parseFrom(body);
            byte[] cfg = store.userConfig(s.uid(), req.getName());
            return Pbcfg.ConfigUserReadResponse.newBuilder().setStatus(Errors.None)
                    .setCfg(cfg == null ? ByteString.EMPTY : ByteString.copyFrom(cfg)).build();
        });
        server.on(343, (s, body) -> {
            Pbcfg.ConfigUserAdd req = Pbcfg.ConfigUserAdd.parseFrom(body);
            Pbcfg.ConfigUserAddResponse.Builder r = Pbcfg.ConfigUserAddResponse.newBuilder();
            synchronized (store) {
                JsonObject add = object(req.getCfg().toByteArray());
                JsonObject cfg = object(store.userConfig(s.uid(), req.getName()));
                if (add == null) {
                    return r.setStatus(Errors.Param).build();
                }
                if (cfg == null) {
                    cfg = new JsonObject();
                }
                for (Map.Entry<String, JsonElement> e : add.entrySet()) {
                    cfg.add(e.getKey(), e.getValue());
                }
                store.setUserConfig(s.uid(), req.getName(), cfg.toString().getBytes(StandardCharsets.UTF_8));
            }
            return r.setStatus(Errors.None).build();
        });
        server.on(344, (s, body) -> {
            Pbcfg.ConfigUserDel req = Pbcfg.ConfigUserDel.parseFrom(body);
            synchronized (store) {
                JsonObject cfg = object(store.userConfig(s.uid(), req.getName()));
                if (req.getKeysCount() == 0 || cfg == null) {
                    store.removeUserConfig(s.uid(), req.getName());
                } else {
                    for (String k : req.getKeysList()) {
                        cfg.remove(k);
                    }
                    store.setUserConfig(s.uid(), req.getName(), cfg.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            return Pbcfg.ConfigUserDelResponse.newBuilder().setStatus(Errors.None).build();
        });
    }

    /** The city list (Store.setCity); status value 67 when it has not changed since the app's tm. */
    private static Pbcfg.ConfigQueryCitysResponse citys(Store store, Pbcfg.ConfigQueryCitys req) {
        Pbcfg.ConfigQueryCitysResponse.Builder r = Pbcfg.ConfigQueryCitysResponse.newBuilder().setTm(store.citiesTm());
        if (req.getTm() != 0 && req.getTm() >= store.citiesTm()) {
            return r.setStatusValue(UNCHANGED).build();
        }
        for (Map.Entry<Integer, String> e : store.cities().entrySet()) {
            r.addCitys(Pbcfg.CityInfo.newBuilder().setId(e.getKey()).setName(e.getValue()));
        }
        return r.setStatus(Errors.None).build();
    }

    /** The JSON object in the bytes, or null when there are none or they hold no object. */
    private static JsonObject object(byte[] json) {
        if (json == null || json.length == 0) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(new String(json, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
