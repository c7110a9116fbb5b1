package com.selreno.hyt.wedate.view.activity;

import com.selreno.hyt.wedate.bean.ContactPhoneBean;
import com.selreno.hyt.wedate.tools.ContactPinyinConverter;
import com.selreno.hyt.wedate.tools.SectionItem;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the contacts handed over by observeContacts. It keeps the list reference it was given and
 * reads its contents only when the source runs, not when it is constructed.
 */
final class ContactListSource<T> implements io.a.o<ArrayList<SectionItem<ContactPhoneBean>>> {
    @Override
    public final void a(@NotNull io.a.n<ArrayList<SectionItem<ContactPhoneBean>>> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
        // The raw list cast lets the ContactPhoneBean list reach ContactPinyinConverter. The
        // result is what reaches showContacts as SectionItem entries.
        @NotNull ArrayList contactList = ContactPinyinConverter.convert((List) this.contacts);
        Intrinsics.checkExpressionValueIsNotNull(contactList, "contactList");
        a.a.i.c((List) contactList);
        emitter.a(contactList);
        emitter.a();
    }


    ContactListSource(ArrayList contacts) {
        this.contacts = contacts;
    }

    final ArrayList contacts;
}
