package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void signInOpensMainWithTheUsersName() {
		MainActivity main = signIn();
		TextView name = (TextView) main.findViewById(R.id.name);
		assertEquals("Иван Иванов", name.getText().toString());
	}
}
